/*
 * Remote callback a chat client exports so the server can push messages to it.
 */
package de.alvivan.informatik.proglang.inetprog.ex4;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ChatClient extends Remote
{
    /**
     * Invoked remotely; a network failure reaches the caller as RemoteException.
     */
    public void receiveMessage(String sender, String message) throws RemoteException;
}
