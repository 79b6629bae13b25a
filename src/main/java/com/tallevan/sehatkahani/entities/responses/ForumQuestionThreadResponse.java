/*
 * Holds one forum thread: the topic, its speciality, the author and the list of discussions in
 * data, plus the inherited meta. After parsing, loadPageSizeTotal copies limit and totalCount into
 * pageSize and total. hasMoreData then compares total with the number of discussions loaded. As a
 * Parcelable it carries only total and pageSize, so a copy rebuilt from a Parcel has no data or
 * meta.
 */
package com.tallevan.sehatkahani.entities.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.Discussion;
import com.tallevan.sehatkahani.entities.Speciality;
import com.tallevan.sehatkahani.entities.models.ProfileData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForumQuestionThreadResponse extends BaseResponse implements Parcelable {

    private int total;
    private int pageSize;
    private Data data;


    /**
     * Reads the two ints in the order writeToParcel wrote them; data and meta are not restored.
     */
    protected ForumQuestionThreadResponse(Parcel in) {
        total = in.readInt();
        pageSize = in.readInt();
    }

    public static final Creator<ForumQuestionThreadResponse> CREATOR = new Creator<ForumQuestionThreadResponse>() {
        @Override
        public ForumQuestionThreadResponse createFromParcel(Parcel in) {
            return new ForumQuestionThreadResponse(in);
        }

        @Override
        public ForumQuestionThreadResponse[] newArray(int size) {
            return new ForumQuestionThreadResponse[size];
        }
    };

    public Data getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }


    public boolean hasMoreData() {
        // data must be non-null here; a null discussions list reports no more data.
        return data.getDiscussions() != null && data.getDiscussions().size() < total;
    }

    public void loadPageSizeTotal() {
        pageSize = getLimit();
        total = getTotalCount();
        // Unlike the category variant, a null discussions list skips the cap and keeps the server
        // total; for example, limit 10, totalCount 4 and 3 discussions caps total to 3.
        if (data.getDiscussions() != null) {
            if (total < pageSize)
                if (total > data.getDiscussions().size())
                    total = data.getDiscussions().size();
        }
    }


    public class Data {

        private Speciality speciality;
        private String topic;
        private Integer id;
        private ProfileData user;
        private ArrayList<Discussion> discussions;

        public Data() {
        }

        public ArrayList<Discussion> getDiscussions() {
            return discussions;
        }

        public Integer getId() {
            return id;
        }

        public Speciality getSpeciality() {
            return speciality;
        }

        public String getTopic() {
            return topic;
        }

        public ProfileData getUser() {
            return user;
        }
    }

    /**
     * Wraps a single value string read from the value key.
     */
    public class LookupDetails {

        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(pageSize);
    }
}
