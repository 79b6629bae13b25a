/*
 * Forum question summary with an id, a discussion count, a topic and the posting user's
 * ProfileData, passed between components as a Parcelable. Each nullable Integer is preceded in the
 * parcel by a presence byte: 0 for null, 1 when an int follows. The Parcel constructor reads
 * fields in the same order writeToParcel writes them.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ForumCategoryQuestionsData implements Parcelable
{
    private Integer id;

    private Integer discussionCount;
    private String topic;
    private ProfileData user;

    public static final Parcelable.Creator<ForumCategoryQuestionsData> CREATOR = new Parcelable.Creator<ForumCategoryQuestionsData>()
    {
        @Override
        public ForumCategoryQuestionsData createFromParcel(Parcel parcel)
        {
            return new ForumCategoryQuestionsData(parcel);
        }

        @Override
        public ForumCategoryQuestionsData[] newArray(int i)
        {
            return new ForumCategoryQuestionsData[i];
        }
    };

    public ForumCategoryQuestionsData()
    {
    }

    protected ForumCategoryQuestionsData(Parcel in)
    {
        // Reads the presence tag first. A 0 means no int was written, so skipping readInt keeps
        // the discussion count, topic and user aligned.
        if (in.readByte() == 0)
        {
            id = null;
        } else
        {
            id = in.readInt();
        }
        if (in.readByte() == 0)
        {
            discussionCount = null;
        } else
        {
            discussionCount = in.readInt();
        }
        topic = in.readString();
        // readParcelable uses the class name that writeParcelable recorded, so the user is rebuilt
        // as whatever Parcelable type was written.
        user = in.readParcelable(ProfileData.class.getClassLoader());
    }

    public Integer getId()
    {
        return id;
    }

    public Integer getDiscussionCount()
    {
        return discussionCount;
    }

    public String getTopic()
    {
        return topic;
    }

    /**
     * The only setter, letting callers change the count on an existing instance.
     */
    public void setDiscussionCount(Integer discussionCount)
    {
        this.discussionCount = discussionCount;
    }

    public ProfileData getUser()
    {
        return user;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Presence byte before the id; it must stay paired with the matching check in the Parcel
        // constructor.
        if (id == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        // Same tag scheme for the count. For example, 3 writes tag 1 followed by 3, and null
        // writes tag 0 alone.
        if (discussionCount == null)
        {
            parcel.writeByte((byte) 0);
        } else
        {
            parcel.writeByte((byte) 1);
            parcel.writeInt(discussionCount);
        }
        parcel.writeString(topic);
        parcel.writeParcelable(user, i);
    }
}
