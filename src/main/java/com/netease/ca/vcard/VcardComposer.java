/*
 * Serializes a list of Vcard objects into one VCF string: cards with an X-TYPE property go into
 * the UID-keyed set and the rest into the client-id-keyed set of a VcardGroup, which then writes
 * them.
 */
package com.netease.ca.vcard;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 将Vcard列表序列化为VCF格式的字符串
 */
public final class VcardComposer
{
	public static String compose(List vcards)
	{
		if (vcards==null)
			throw new IllegalArgumentException("vcards is null ,error");

		List relatedCards=new LinkedList();
		List otherCards=new LinkedList();
		
		Vcard card;
		for(Iterator it=vcards.iterator();it.hasNext();)
		{
			card=(Vcard)it.next();
			if (card.getProperty("X-TYPE")==null)
				otherCards.add(card);
			else
				relatedCards.add(card);
		}

		return new VcardGroup(relatedCards,otherCards).serialize();
	}
	
}
