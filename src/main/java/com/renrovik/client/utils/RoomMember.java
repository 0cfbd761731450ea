/*
 * Declares a public class with no members besides Java's implicit no-argument constructor.
 */
package com.renrovik.client.utils;

public class RoomMember {
}
