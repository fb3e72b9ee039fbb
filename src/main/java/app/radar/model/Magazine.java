package app.radar.model;

/**
 * One magazine issue as the web service lists it: its cover and texts, and the page that shows it.
 */
public class Magazine {
    public String id;
    public String title;
    public String summary;
    public String imageUrl;
    public String url;
}
