/*
 * Checks that MessageDispatcher routes messages to a process registered for agent "201" and
 * platform id 77. Each of its three send methods reaches the process, while a command with no
 * tagged handler or an unregistered agent reaches nothing. The Extension registers itself in its
 * constructor, so it is created before the dispatcher sends anything.
 */
package jobs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMessageProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dispatch.MessageDispatcher;

/** The dispatch registry: the native-Android router sends what it has no case for to the registered process. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    /** An extension module's process (agent id above 200), as an optional package registers one. */
    static class Extension extends MarsMessageProcess<Extension> {
        /**
         * Each delivery is recorded as the command, a colon, then its arguments joined by commas.
         */
        final List<String> got = new ArrayList<>();

        Extension() {
            super("201", 77);
            // After this call, command "5" for agent "201" or platform 77 reaches onLoaded, as the
            // three recorded deliveries show.
            RegisterMessageProcessWithTags();
        }

        @Override
        protected Extension V_Self() {
            return this;
        }

        @MarsMessageProcessTag("5")
        private void onLoaded(String[] args) {
            got.add("5:" + String.join(",", args));
        }
    }

    @Test
    public void unlistedAgentsExtensionsAndPlatformsReachTheRegisteredProcess() {
        Extension extension = new Extension();
        MessageDispatcher dispatcher = new MessageDispatcher();
        dispatcher.SendMessage("201", "5", new String[]{"a", "b"});
        dispatcher.SendMessageToExtensionPlugin("201", "5", new String[]{"c"});
        dispatcher.SendMessageWithPlatformId(77, "5", new String[]{"d"});
        // Agent 201 has no handler for command "6", and agent 202 is not registered, so the count
        // stays at three.
        dispatcher.SendMessage("201", "6", new String[]{"no handler"});
        dispatcher.SendMessage("202", "5", new String[]{"nobody"});
        assertArrayEquals(new String[]{"5:a,b", "5:c", "5:d"}, extension.got.toArray());
        assertEquals(3, extension.got.size());
    }
}
