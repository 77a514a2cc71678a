package de.alvivan.informatik.proglang.inetprog.ex4;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat server that passes every distributed message to all registered clients, and drops a
 * client that can no longer be reached.
 */
public class ChatServerImpl implements ChatServer
{
    /** The name the server is bound under in the RMI registry. */
    static final String NAME = "ChatServer";

    private final Map<String, ChatClient> clients = new ConcurrentHashMap<>();

    public void register(String name, ChatClient client)
    {
        clients.put(name, client);
    }

    public void distributeMessage(String sender, String message)
    {
        for (Map.Entry<String, ChatClient> entry : clients.entrySet())
        {
            try
            {
                entry.getValue().receiveMessage(sender, message);
            }
            catch (RemoteException gone)
            {
                clients.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Creates an RMI registry on this machine at port args[0] (default 1099), binds a new
     * server in it and keeps running.
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
        LocateRegistry.createRegistry(port).rebind(NAME, UnicastRemoteObject.exportObject(new ChatServerImpl(), 0));
    }
}
