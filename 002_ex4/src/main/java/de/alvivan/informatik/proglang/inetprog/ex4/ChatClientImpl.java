package de.alvivan.informatik.proglang.inetprog.ex4;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

/**
 * A chat client that prints the messages it receives.
 */
public class ChatClientImpl implements ChatClient
{
    /**
     * Prints the message as "sender: message".
     */
    public void receiveMessage(String sender, String message)
    {
        System.out.println(sender + ": " + message);
    }

    /**
     * Registers under the name args[0] with the server on host args[1] (default localhost),
     * port args[2] (default 1099), then distributes each line read from standard input until
     * end of input, and exits.
     */
    public static void main(String[] args) throws Exception
    {
        String host = args.length > 1 ? args[1] : "localhost";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 1099;
        ChatServer server = (ChatServer) LocateRegistry.getRegistry(host, port).lookup(ChatServerImpl.NAME);
        ChatClientImpl client = new ChatClientImpl();
        try
        {
            server.register(args[0], (ChatClient) UnicastRemoteObject.exportObject(client, 0));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; )
                server.distributeMessage(args[0], line);
        }
        finally
        {
            // the export keeps the program running until it is undone
            UnicastRemoteObject.unexportObject(client, true);
        }
    }
}
