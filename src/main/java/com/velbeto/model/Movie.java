package com.velbeto.model;

/**
 * A movie, under this tree's names. It keeps its own fields rather than extending
 * com.raldazo.app.model.Movie: there title, year, poster, duration and language already name other
 * fields (title is the title, year and duration the label colour, poster the image, language the
 * label), so the two sets of names cannot share one class.
 */
public class Movie {

    private String title; // the id (passed on as the details id extra)
    private String year; // the shown title
    private String director; // the poster image
    private String trailer; // the language label
    private String poster; // the label colour, for Color.parseColor
    private String genre; // description
    private String cast; // cover image
    private String synopsis; // category id
    private String duration; // rating, parsed as a float
    private String subtitle; // video URL
    private String language; // video type
    private String movieRating; // view count, parsed as an int

    public Movie() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getDirector() {
        return director;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPoster() {
        return poster;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getCast() {
        return cast;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setMovieRating(String movieRating) {
        this.movieRating = movieRating;
    }

    public String getMovieRating() {
        return movieRating;
    }
}
