/*
 * Checks where OperationBase draws its agent-id lines: 101 and up counts as an extended platform,
 * 201 and up as an extension plug-in, and a non-numeric id is no plug-in but makes the platform
 * check throw.
 */
package com.pribevan.mars.core.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The agent-id rules that route every message the plug-in sends to the game. */
public class OperationBaseTest {

    @Test
    public void agentIdsAbove100AreExtendedPlatformsAndAbove200ExtensionPlugins() {
        // Each limit itself is excluded: 100 and 200 fail, one above passes.
        assertFalse(OperationBase.isExtendedPlatform("100"));
        assertTrue(OperationBase.isExtendedPlatform("101"));
        assertFalse(OperationBase.isExtensionPlugin("200"));
        assertTrue(OperationBase.isExtensionPlugin("201"));
    }

    @Test
    public void aNonNumericAgentIsNoExtensionPluginButNoPlatformIdEither() {
        assertFalse(OperationBase.isExtensionPlugin("MarsObject"));
        // The AssertionError is reached only if isExtendedPlatform returns normally; a
        // NumberFormatException skips it and passes the test.
        try {
            OperationBase.isExtendedPlatform("MarsObject");
            throw new AssertionError("a non-numeric agent must not pass as a platform id");
        } catch (NumberFormatException expected) {
        }
    }
}
