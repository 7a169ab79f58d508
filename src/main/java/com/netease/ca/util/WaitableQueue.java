/*
 * FIFO queue on a Vector whose every access locks that Vector, so take can wait on it and put or
 * wakeAll can wake waiting readers.
 */
package com.netease.ca.util;

import java.util.Vector;

/**
 * 可阻塞的队列，如果队列为空，读取会阻塞，直到新的元素入队
 */
public final class WaitableQueue
{
	private Vector queue=new Vector();

	private Object removeHead()
	{
		synchronized (this.queue)
		{
			if (this.queue.size()>0)
			{
				Object head=this.queue.elementAt(0);
				this.queue.removeElementAt(0);
				return head;
			}
			else
				return null;
		}
	}

	public final Object take()
	{
		synchronized (this.queue)
		{
			if (this.queue.size()>0)
			{
				return removeHead();
			}
			else
			{
				try
				{
					// Waits only once, so if woken by wakeAll, an interrupt or a spurious wakeup
					// while still empty, take returns null; put rejects null, so null here means
					// empty.
					this.queue.wait();
				}
				catch (Exception e)
				{
				}

				return removeHead();
			}
		}
	}

	public final void put(Object obj)
	{
		if (obj==null)
			return;

		synchronized (this.queue)
		{
			this.queue.addElement(obj);
			this.queue.notifyAll();
		}
	}

	public final void wakeAll()
	{
		synchronized (this.queue)
		{
			this.queue.notifyAll();
		}
	}
	
	public final boolean remove(Object obj)
	{
		synchronized(this.queue)
		{
			return this.queue.removeElement(obj);
		}
	}

}
