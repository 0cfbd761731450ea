/*
 * Starts a chat bot from a config file plus an endpoint and credentials set in code, and replies
 * "Hello World" in the current room whenever the keyword "hi" arrives.
 */
package com.renrovik.client.utils;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.TextChatlet;

public class HelloWorldBot {
    public static final String bot = "bot.user@mail.example"; //email of the bot
    public static final String password = "<PASSWORD>"; //password of the bot

    public static void main(String[] args) {
        // The setters run before startReceivingEvents, so the endpoint and login are set before
        // this bot instance starts getting events.
        TeamchatAPI.fromFile("config.json")
                .setEndPoint("dev.chatserver.example") //set endpoint here
                .setEmail("bot.user@mail.example") //set email here
                .setPassword("<PASSWORD>") //set password here
                .startReceivingEvents(new HelloWorldBot());
    }

    @OnKeyword("hi")
    public void HelloWorld(TeamchatAPI teamchatAPI) {
        // Builds the text post for the context's current room, and perform sends it.
        teamchatAPI.perform(teamchatAPI.context()
                .currentRoom()
                .post(new TextChatlet("Hello World")));
    }

}
