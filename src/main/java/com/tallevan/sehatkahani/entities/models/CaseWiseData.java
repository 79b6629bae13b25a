/*
 * Case entry identified by its id string, with two lazily created shared placeholders for a
 * "Select Case" prompt and a "New Case" choice. Equality and hashing use only id, so two entries
 * with the same id match whatever their number or status.
 */
package com.tallevan.sehatkahani.entities.models;

import java.util.Objects;

public class CaseWiseData
{
    private String caseNumber;
    private String id;
    private String Case_Status;

    public CaseWiseData()
    {
    }

    /**
     * Cached placeholder instances, built on the first call to empty() and newCase() and then
     * reused.
     */
    static CaseWiseData epmty ;
    static  CaseWiseData cNew;

    /**
     * Returns the same instance on every call after the first; its id "-1" makes it equal to any
     * other entry with id "-1".
     */
    public static   CaseWiseData empty()
    {
       if(epmty==null)
           epmty=new CaseWiseData("Select Case","-1",false);

    return epmty;
    }

    public static   CaseWiseData newCase()
    {
        if(cNew==null)
            cNew=new CaseWiseData("New Case","-2",false);

        return cNew;
    }

    /**
     * True only when the status is exactly "Current", case-sensitive. The one- and two-argument
     * constructors leave status null, which gives false.
     */
    public boolean isCurrent()
    {
        if(Case_Status==null)
            return false;
        return Case_Status.equals("Current");

    }
    public CaseWiseData(String caseNumber, String id)
    {
        this.caseNumber = caseNumber;
        this.id = id;
    }
    public CaseWiseData(String caseNumber, String id,boolean isCurrent)
    {
        this.caseNumber = caseNumber;
        this.id = id;
        // Passing false leaves the status null, so isCurrent() later returns false.
        if(isCurrent)
        this.Case_Status="Current";
    }

    public CaseWiseData(String caseNumber)
    {
        this.caseNumber = caseNumber;
    }

    public String getCaseNumber()
    {
        return caseNumber;
    }

    public String getId()
    {
        return id;
    }

    public void setCaseNumber(String caseNumber)
    {
        this.caseNumber = caseNumber;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCase_Status() {
        return Case_Status;
    }

    public void setCase_Status(String case_Status) {
        Case_Status = case_Status;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || CaseWiseData.class != o.getClass())
            return false;

        CaseWiseData blogData = (CaseWiseData) o;
        return Objects.equals(id, blogData.id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id);
    }
}
