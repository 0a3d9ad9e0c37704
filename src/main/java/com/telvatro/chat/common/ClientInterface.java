/*
 * Contract for a client that accepts message list updates and a close call.
 */
package com.telvatro.chat.common;

import java.util.ArrayList;

public interface ClientInterface
{
    public void updateList(ArrayList<ChatMessage> list, boolean full);

    public void close();
}
