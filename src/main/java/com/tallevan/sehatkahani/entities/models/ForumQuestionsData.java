/*
 * Read-only holder for a question category: an id, a thread count and a list of entries that each
 * expose a single string value.
 */
package com.tallevan.sehatkahani.entities.models;

import java.util.ArrayList;

public class ForumQuestionsData
{
    private Integer id;
    private Integer threadCount;
    private ArrayList<LookupDetails> lookupDetails;

    public Integer getId()
    {
        return id;
    }

    public ArrayList<LookupDetails> getLookupDetails()
    {
        return lookupDetails;
    }

    public Integer getThreadCount()
    {
        return threadCount;
    }


    /**
     * Non-static inner class, so every instance belongs to an enclosing ForumQuestionsData.
     */
    public class LookupDetails
    {
        private String value;

        public String getValue()
        {
            return value;
        }
    }
}
