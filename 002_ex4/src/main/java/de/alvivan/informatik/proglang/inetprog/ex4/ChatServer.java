package de.alvivan.informatik.proglang.inetprog.ex4;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Every call crosses the network, so any method may throw RemoteException. Callers must register a
 * unique name before distributing, because duplicate names and unknown senders leave the server's
 * behaviour unspecified.
 */
public interface ChatServer extends Remote
{
	/**
	Makes the server aware of a new client, provided through a remote interface
	implemented by that client. It is assumed that the name is not already taken;
	otherwise, the behaviour is not specified.
	
	@param name The name the client wants to chat under
	@param client The client as a remote object
	*/
    public void register(String name, ChatClient client) throws RemoteException;
    
    /**
	Tells the server to distribute a message; that is, to pass it to the receiveMessage
	methods of all clients. The server will assume that a given client name is known;
	if, however, this is not the case (i.e., the given client has not been registered),
	the behaviour is not specified.
	
	@param sender The name of the sender who wants to distribute the message
	@param message The message to distribute
	*/
    public void distributeMessage(String sender, String message) throws RemoteException;
}
