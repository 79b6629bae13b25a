package com.tallevan.sehatkahani.service.input;

/**
 * A forum question or answer being written: its id (0 for a new one), its text and its type
 * (thread or discussion). The services send the parts as form fields.
 */
public class ForumQuestionInput {
    private int id;
    private String question;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
