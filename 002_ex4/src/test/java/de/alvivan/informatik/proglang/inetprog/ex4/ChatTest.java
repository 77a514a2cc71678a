package de.alvivan.informatik.proglang.inetprog.ex4;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.server.UnicastRemoteObject;
import org.junit.Test;

public class ChatTest
{
    /**
     * A server and two clients, each exported on a free loopback port: both clients receive
     * the message one of them distributes, with its sender's name.
     */
    @Test
    public void bothClientsReceiveDistributedMessage() throws Exception
    {
        System.setProperty("java.rmi.server.hostname", "localhost");
        ChatServerImpl server = new ChatServerImpl();
        ChatClientImpl alice = new ChatClientImpl(), bob = new ChatClientImpl();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try
        {
            ChatServer stub = (ChatServer) UnicastRemoteObject.exportObject(server, 0);
            stub.register("alice", (ChatClient) UnicastRemoteObject.exportObject(alice, 0));
            stub.register("bob", (ChatClient) UnicastRemoteObject.exportObject(bob, 0));
            System.setOut(new PrintStream(printed, true));
            stub.distributeMessage("bob", "hi");
        }
        finally
        {
            System.setOut(out);
            UnicastRemoteObject.unexportObject(server, true);
            UnicastRemoteObject.unexportObject(alice, true);
            UnicastRemoteObject.unexportObject(bob, true);
        }
        assertEquals("bob: hi\nbob: hi\n", printed.toString().replace("\r", ""));
    }
}
