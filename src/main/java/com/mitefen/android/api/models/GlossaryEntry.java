/*
 * One glossary term with its definition, numeric ID and creation and modification dates.
 */
package com.mitefen.android.api.models;

import java.util.Date;

public class GlossaryEntry {
    public int GlossaryEntryID;
    public String Term;
    public Date CreationDate;
    public String Definition;
    public Date LastModified;
}
