package com.renrovik.client.sdk;

public interface Reply extends Message {

    /**
     * This returns the Reply, so fields chain. IncomingChatlet.expireNow adds type=expiry this
     * way.
     */
    public Reply addField(String name, String value);

    public String getField(String fieldname);

    /**
     * This reads several fields in one call, one name per entry.
     */
    public String[] extractFields(String[] fieldNames);

    /**
     * returns the senders 'email' if available, or alas, their first name. only if all else fails, the system resorts to
     * the id of the user for a valid value.
     *
     * @return string value for sender
     */
    public String sender();

    /**
     * provides access to senders email. returns null if this value is not available
     *
     * @return email ie username of user who provided this reply
     */
    public String senderEmail();

    /**
     * provides access to the senders given name.
     *
     * @return string provided user has a nice first name and this info has been passed to us
     */
    public String senderName();
}
