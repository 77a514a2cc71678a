package de.alvivan.informatik.proglang.inetprog.ex4;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import org.junit.Test;

public class ChatTest
{
    /**
     * A server and two clients, each exported on a free loopback port: both clients receive
     * each message one of them distributes, with its sender's name; a third client that can no
     * longer be reached neither stops them nor is called again.
     */
    @Test
    public void bothClientsReceiveDistributedMessage() throws Exception
    {
        int[] goneCalls = {0};
        System.setProperty("java.rmi.server.hostname", "localhost");
        ChatServerImpl server = new ChatServerImpl();
        ChatClientImpl alice = new ChatClientImpl(), bob = new ChatClientImpl();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try
        {
            ChatServer stub = (ChatServer) UnicastRemoteObject.exportObject(server, 0);
            stub.register("alice", (ChatClient) UnicastRemoteObject.exportObject(alice, 0));
            server.register("ann", (sender, message) -> {
                goneCalls[0]++;
                throw new RemoteException("gone");
            });
            stub.register("bob", (ChatClient) UnicastRemoteObject.exportObject(bob, 0));
            System.setOut(new PrintStream(printed, true));
            stub.distributeMessage("bob", "hi");
            stub.distributeMessage("alice", "ho");
        }
        finally
        {
            System.setOut(out);
            UnicastRemoteObject.unexportObject(server, true);
            UnicastRemoteObject.unexportObject(alice, true);
            UnicastRemoteObject.unexportObject(bob, true);
        }
        assertEquals("bob: hi\nbob: hi\nalice: ho\nalice: ho\n", printed.toString().replace("\r", ""));
        assertEquals(1, goneCalls[0]);
    }
}
