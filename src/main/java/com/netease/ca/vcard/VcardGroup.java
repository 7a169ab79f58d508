/*
 * Indexes cards in two maps and writes them back out as VCF text: cards with X-TYPE are keyed by
 * UID, the rest by X-CLIENT-ID or else by UID.
 */
package com.netease.ca.vcard;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 关联一组名片信息，分别处理关联和非关联关系的名片
 */
public final class VcardGroup
{
	private Map clientIdCards=new ConcurrentHashMap();
	private Map uidCards=new ConcurrentHashMap();

	public VcardGroup()
	{
		this(null,null);
	}

	public VcardGroup(List relatedCards, List otherCards)
	{
		if (relatedCards==null)
			relatedCards=new LinkedList();

		if (otherCards==null)
			otherCards=new LinkedList();

		Vcard card;

		for (Iterator it=relatedCards.iterator();it.hasNext();)
		{
			card=(Vcard)it.next();
			// Each related card needs a UID, since ConcurrentHashMap throws NullPointerException
			// on a null key; of cards sharing a UID, only the last is kept.
			uidCards.put(card.getProperty("UID"), card);
		}

		for (Iterator it=otherCards.iterator();it.hasNext();)
		{
			// Cards with neither id are dropped, and a later card with the same id replaces an
			// earlier one.
			card=(Vcard)it.next();

			// key by X-CLIENT-ID if present, otherwise by UID
			if(card.getProperty("X-CLIENT-ID")!=null)
				clientIdCards.put(card.getProperty("X-CLIENT-ID"), card);
			else if(card.getProperty("UID")!=null)
				clientIdCards.put(card.getProperty("UID"), card);
		}
	}
	
	public final Collection getCards()
	{
		// Returns a live view of the non-related cards only; related cards are reached only
		// through serialize, which writes them after these.
		return clientIdCards.values();
	}

	public final String serialize()
	{
		synchronized (this)
		{
			StringBuilder sb=new StringBuilder();
			for (Iterator it=clientIdCards.values().iterator();it.hasNext();)
				sb.append(((Vcard)it.next()).toVcardString());

			for (Iterator it=uidCards.values().iterator();it.hasNext();)
				sb.append(((Vcard)it.next()).toVcardString());

				return sb.toString();
		}
	}
	
}
