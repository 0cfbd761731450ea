package com.renrovik.client.sdk;

/**
 * Mutators return a Room, so calls chain. The finished chain is handed to TeamchatAPI.perform, as
 * performPostInCurrentRoom does with post().
 */
public interface Room {

    public Room setName(String roomName);

    public String getName();

    public Room add(String email);

    public Room remove(String email);

    public Room post(Chatlet chatlet);

    public Room reply(Reply remoteReply);

    public Room welcome(String message);

    public Room registerForEvents();

    public Room inheritParams(Room inheritSource);

    public Room addParam(String name, String value);

    public String param(String name);

    public String getId();

    /**
     * strategy is one of the InheritanceType values below. It controls how inheritParams carries
     * this value into another room.
     */
    public Room addParam(String name, String value, Room.InheritanceType strategy,
            Object baseValueForUpdate);

    /**
     * destRoom is linked under relationName. Context.relatedRooms also looks rooms up by a key.
     */
    public Room addRelation(String relationName, Room destRoom);

    /**
     * Only COPY, IGNORE, INCREMENT_BY and NEXT_IN_LIST exist. Each one decides how inheritParams
     * treats a param.
     */
    enum InheritanceType {
        /**
         * indicates that source value has to be simply copied
         */
        COPY,

        /**
         * this value has to be ignored. if a value is already used, the inheritor shall not have the same property.
         * useful when one party is used twice by the source to connect to both originator and a relatedParty. that should not
         * happen to the next destination room in the chain
         */
        IGNORE,

        /**
         * indicates that this param is a numeric quantity and the value has to be incremented based on the parameter
         * value.
         * value of parameter is an integer which expresses how frequently that key gets incremented
         * value = 3 will imply that new value = previous value + 1 for each depth increment 0 + 1
         */
        INCREMENT_BY,

        /**
         * tells that source var is a list and old value is sent. something else has to be computed for list item. keyword mapped
         * to this has to exist in newValue
         * value of parameter is an integer which indicates how frequently is the key is incremented
         */
        NEXT_IN_LIST
    }
}
