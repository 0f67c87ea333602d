/*
 * Keeps only the most recent entries in a linked list. The add paths evict from the front before
 * growing, so the oldest entries go first. Inserting at the front or bulk-inserting at an index is
 * refused.
 */
package com.peltaren.mob.track.util;

import java.util.Collection;
import java.util.LinkedList;

// A list that drops its oldest entries once it holds capacity elements
public final class BoundedList extends LinkedList {
	private int capacity = -1;
	
	public BoundedList(int capacity)
	{ 
	   this.capacity = capacity;
	}
	
	public void add(int index, Object object)
	{
		if (this.size() == this.capacity)
		{
			this.removeFirst();
		}
		super.add(index, object);
	}
	
	public boolean add(Object object)
	{	
		if (this.size() == this.capacity)
		{
			this.removeFirst();
		}
		return super.add(object);
	}

	public boolean addAll(int index, Collection c) 
	{
		throw new UnsupportedOperationException();
	}

    public boolean addAll(Collection c)
    {
        // Evicts just enough room for the batch. With capacity 3, size 2 and 2 new items, n = 1,
        // so the oldest entry is removed and the list ends at size 3.
        int n = this.size() + c.size() - this.capacity;
        if (n > 0)
        {
           this.removeRange(0, n);
        }
        return super.addAll(c);
    }

    public void addFirst(Object o)
    {
        throw new UnsupportedOperationException();
    }

    public void addLast(Object o)
    {
        this.add(o);
    }
    
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
    	for (Object obj : this)
    	{
    		// Entries are joined with no separator, so callers that want lines append their own
    		// newline, as LogCatReader does.
    		sb.append(obj.toString());
    	}
    	return sb.toString();
    }
}
