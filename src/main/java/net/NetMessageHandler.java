package net;

import com.pribevan.mars.core.net.NetHandler;

import message.NetMessage;
import app.net.task.NetTaskHandler;

/****************
 * # class : net operator
 ****************/
public class NetMessageHandler  extends NetHandler {
    public NetMessageHandler(String networkEnum) {
        super(networkEnum);
    }

    @Override
    public NetTaskHandler createMessage(int key, int state) {
        switch (key)
        {
            case 999:
                return new NetMessage(1002, state);
        }
        return null;
    }

    @Override
    public NetTaskHandler createDefaultMessage(int key) {
        return null;
    }
}
