package com.renrovik.client.sdk;

/**
 * Gives access to what belongs to the message being handled. TeamchatAPI.performPostInCurrentRoom
 * posts into currentRoom() taken from here.
 */
public interface Context {

    /**
     * provides the room from which this message originated
     * @return room in context
     */
    public Room currentRoom();

    /**
     * return a p2p room with a user present in the system using the email address provided
     * @param userEmail address of the user with whom 1-on-1 room is to be created
     * @return room
     */
    public Room p2p(String userEmail);

    /**
     * returns a room by its ID
     * @param roomid unique id of the room
     * @return room
     */
    public Room byId(String roomid);

    /**
     * creates a new room including the current sender (user posting the message)
     * @return room
     */
    public Room create();

    /**
     * returns the chatlet sent in this message
     * @return chatlet
     */
    public Chatlet currentChatlet();

    /**
     * returns the chatlet which matches the formid provided (this API should be used only when chatlet has to be modified
     * before reply
     * Advanced feature not recommended
     * @param chatletId id of the chatlet
     * @return chatlet
     */
    public Chatlet chatletById(String chatletId);

    /**
     * returns a chatlet whose jsontext has been provided after converting into a function param
     * method, instead of a function param, will not be called automatically
     * @param chatletText jsontext of the chatlet
     * @return chatlet
     */
    public Chatlet raw(String chatletText);

    /**
     * returns the reply which stimulated the event which received this request via @OnReply
     * @return reply
     */
    public Reply currentReply();

    /**
     * returns the event ("keyword" / "botkeyword" / parsed etc) associated with this message
     * @return event
     */
    public Event currentEvent();

    /**
     * returns the params when matching of list of parsers was requires
     * @return
     */
    public String[] currentKeywordParams();

    /**
     * returns the list of aliases, if any, associated with this chatlet
     * @return list of aliases
     */
    public String[] currentChatletAlias();

    /**
     * returns the alias of the current room
     */
    public String currentRoomAlias();

    public Chatlet chatletByRef(String ref);

    public Flowlet currentFlowlet();

    public Flowlet createFlowlet();

    public Room[] relatedRooms(String key);

    public Iterable<TeamchatAPI> recursiveIterate(String key);

    /**
     * This returns an array because alias() lets any number of chatlets carry the same name.
     */
    public Chatlet[] chatletByAlias(String alias);

    /**
     * currentSenderId gives the bare id. currentSender gives the Sender object for the same user.
     */
    public String currentSenderId();

    public Sender currentSender();
}
