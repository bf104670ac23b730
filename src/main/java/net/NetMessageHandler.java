/*
 * Maps integer task keys to network task handlers. Key 999 yields a NetMessage built with 1002 and
 * the given state, while every other key, and the one-argument overload, yields null.
 */
package net;

import com.pribevan.mars.core.net.HttpAgentBase;

import app.mars.NetMessage;
import app.net.task.NetTaskHandler;

/****************
 * # class : net operator
 ****************/
public class NetMessageHandler  extends HttpAgentBase {
    public NetMessageHandler(String networkEnum) {
        super(networkEnum);
    }

    @Override
    public NetTaskHandler createTask(int key, int state) {
        switch (key)
        {
            case 999:
                return new NetMessage(1002, state);
        }
        // Keys that no case matches fall through to null, so callers must handle a missing task.
        return null;
    }

    @Override
    public NetTaskHandler createTask(int key) {
        return null;
    }
}
