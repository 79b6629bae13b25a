package com.tallevan.sehatkahani.entities;

/**
 * One onboarding page: title, image and description.
 */
public class OnBoardingItem {
    private String title;
    private int image;
    private String description;

    public OnBoardingItem(String title, int image, String description) {
        this.title = title;
        this.image = image;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /**
     * For a styled title (the onboarding screen colours its first words); only the text is kept,
     * since the title is stored as a String.
     */
    public OnBoardingItem(CharSequence title, int image, String description) {
        this(title.toString(), image, description);
    }
}
