/*
 * Checks the shell configuration against the module table: the shell ID and module 14 open HomeUI,
 * each tab and item names a known module with an empty interface URL or one under ModuleServer,
 * and module -1 opens InboxIconUI. Help shows until this version's code is saved.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.module.pushb.InboxIconUI;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.android.util.PreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShellConfigTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theShellAndEachTabAndItemLeadToAModule() {
        Map<Integer, TTModule> modules = ModuleController.getModule(context);
        // The shell ID comes back as a string and is parsed to match the module table's integer
        // keys.
        int shell = Integer.parseInt(ShellController.getShellIDByShellConfig(context));
        assertEquals(HomeUI.class.getName(), modules.get(shell).getModuleEnter());
        assertEquals(HomeUI.class.getName(), modules.get(14).getModuleEnter());

        List<TTShellItem> items = new ArrayList<TTShellItem>(ShellController.getShellTabbarList(context));
        items.addAll(ShellController.getShellItemList(context));
        for (TTShellItem item : items) {
            assertTrue(item.getTabbarName(), modules.containsKey(item.getPlugId()));
            // AppTestBase points ModuleServer at the stub backend, so every non-empty URL must
            // lead there.
            assertTrue(item.getInterfaceUrl(), item.getInterfaceUrl().isEmpty()
                    || item.getInterfaceUrl().startsWith(ClientConfig.ModuleServer + "/"));
        }
        assertEquals(InboxIconUI.class.getName(), modules.get(-1).getModuleEnter());
    }

    @Test
    public void helpShowsUntilItWasShownForThisVersion() {
        assertTrue(ShellController.isShowHelpByShellConfig(context));
        // Saving the current version code under this key marks help as shown for this version.
        new PreferencesManager(context).savePreference("SHELL_SHOWHELP_VERSIONCODE", Engine.getVersionCode(context));
        assertFalse(ShellController.isShowHelpByShellConfig(context));
    }
}
