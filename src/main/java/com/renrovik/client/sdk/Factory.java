package com.renrovik.client.sdk;

/**
 * Obtained from TeamchatAPI.objects(). Field setters return a Field, so a definition can be built
 * in one chained expression.
 */
public interface Factory {

    /**
     * created as a field without name / value
     *
     * @return field
     */
    public Field label();

    /**
     * creates as a text field
     *
     * @return field
     */
    public Field input();

    /**
     * created as a text field
     *
     * @return field
     */
    public Field select();

    /**
     * hidden field
     *
     * @return field
     */
    public Field hidden();

    /**
     * returns form from a file
     * @param filename file to load as form
     * @return form
     */
    public Form formFromTemplate(String filename);

    public Form form();
}
