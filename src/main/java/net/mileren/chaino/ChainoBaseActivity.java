/*
 * Shared base activity whose constructor runs AppStartup.initialize and then push notification
 * registration each time any subclass is instantiated, before onCreate.
 */
package net.mileren.chaino;

import androidx.appcompat.app.AppCompatActivity;

import net.mileren.chaino.services.PushNotificationService;
import net.mileren.chaino.util.AppStartup;

public class ChainoBaseActivity extends AppCompatActivity {

    public ChainoBaseActivity() {
        // Initialize important apis and infrastructure

        AppStartup.initialize();
        PushNotificationService.registerForNotifications();
    }
}
