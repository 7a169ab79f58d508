/*
 * Turns VCF text into a VcardGroup. parse cuts the text at each END:VCARD, parseCards splits each
 * piece into lines grouped from BEGIN:VCARD on, and parseCard turns one card's lines into Vcard
 * properties; the cards are then sorted by X-TYPE as in VcardComposer. Any error is rethrown as
 * VcardException.
 */
package com.netease.ca.vcard;

import com.netease.ca.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 将vCard数据文件解析为Vcard对象
 */
public final class VcardParser
{
	public static VcardGroup parse(String vcards) throws VcardException
	{
		try
		{
			vcards=CommonUtils.trimToEmpty(vcards);
			List cards = new ArrayList();

			// Starting one marker-plus-CRLF length before zero makes the first chunk begin at
			// index 0; each later chunk begins 11 characters after the previous END:VCARD,
			// skipping the marker and its CRLF.
			int lastPos = -("\r\n".length() + "END:VCARD".length());
			int startPos;
			int pos = vcards.indexOf("END:VCARD");
			while (pos != -1)
			{
				startPos = lastPos+("\r\n".length() + "END:VCARD".length());
				// Chunks leave out their END:VCARD, so parseCards handles each one as a card with
				// no end tag; text after the last marker is not parsed.
				cards.addAll(parseCards(vcards.substring(startPos,pos)));

				lastPos = pos;
				pos = vcards.indexOf("END:VCARD", pos + 1);
			}

			List relatedCards=new LinkedList();
			List otherCards=new LinkedList();
			
			Vcard card;
			for(Iterator it=cards.iterator();it.hasNext();)
			{
				card=(Vcard)it.next();
				if (card.getProperty("X-TYPE")==null)
					otherCards.add(card);
				else
					relatedCards.add(card);
			}

			return new VcardGroup(relatedCards,otherCards);
		}
		catch (Exception e)
		{
			throw new VcardException(e);
		}
	}
	
	// 将可能包含多个名片的字符串分割为单个名片
	private static List parseCards(String info) throws VcardException
	{
		List list=new LinkedList();
		
		if (info==null)
			return list;

		String line;
		String[] lines = info.split("\r\n");
		StringBuilder sb = null;

		boolean processing=false;
		boolean closed=false;
		
		Vcard card;
		for (int i = 0; i < lines.length; i++)
		{
			// Lines are trimmed, so folded continuation lines lose their leading whitespace, and
			// blank lines are skipped.
			line = CommonUtils.trimToNull(lines[i]);
			if (line==null)
				continue;
			
			// ignore lines
			if(line.indexOf("VERSION:2.1")!= -1 ||line.indexOf("VERSION:3.0")!= -1)
				continue;
			
			if(line.equalsIgnoreCase("BEGIN:VCARD"))
			{
				// 上一个名片没有END标记时，先解析已收集的内容
				if(processing && !closed)
				{
					card=parseCard(sb.toString());
					if(card!=null)
						list.add(card);
				}

				// 每发现一个BEGIN:VCARD字串，即作为一个名片信息的开始
				sb=new StringBuilder(1000);
				processing=true;
				closed=false;
			}

			// 第一行必须为“BEGIN:VCARD”
			if(!processing)
				throw new VcardException("Illegal vCard format");

			// 接收到END标记后，解析当前的vCard
			sb.append(line).append("\r\n");
			if(line.equalsIgnoreCase("END:VCARD"))
			{
				card=parseCard(sb.toString());
				if(card!=null)
					list.add(card);

				processing=false;
				closed=true;
			}
		}

		// 最后一个名片没有END标记时，仍解析已收集的内容
		if(processing && !closed)
		{
			card=parseCard(sb.toString());
			if(card!=null)
				list.add(card);
		}

		return list;
	}
	
	private static Vcard parseCard(String info)
	{
		Vcard card=new Vcard();
		if (info==null)
			return card;

		String temp;
		String line;
		String[] lines=info.split("\r\n");
		String lastKey=null;
		for (int i=0;i<lines.length;i++)
		{
			try
			{
				line=lines[i];
				// 表示同一属性折行的情况
				if (line.indexOf(':') == -1)
				{
					temp=card.getProperty(lastKey);
					// A line without a colon continues the previous property: its text is appended
					// to the whole stored value, after any joined repeats.
					card.setProperty(lastKey,temp+line);
				}
				else
				{
					lastKey=line.substring(0, line.indexOf(':'));
					// The key is everything before the first colon, so parameters stay in it,
					// while the value may itself contain colons, as in a time such as 10:30.
					card.addProperty(lastKey, line.substring(1 + line.indexOf(':')));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return card;
	}

}
