package com.ixtalor.sdk.ui.data.db;

import android.os.Looper;

import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;

import com.ixtalor.sdk.XTTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The XTSDK keeps one signed-in account and every login record, through its table mapper. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private final AtomicInteger saved = new AtomicInteger();

    private void save(int id, String name, AuthType type) throws InterruptedException {
        Account account = new Account();
        account.setId(id);
        account.setUsername(name);
        int before = saved.get();
        AccountManager.with().save(account, name, type, ok -> saved.incrementAndGet());
        for (int i = 0; i < 200 && saved.get() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(before + 1, saved.get());
    }

    @Before
    public void resetXTSDK() throws Exception {
        XTTestCase.resetXTSDK();
    }

    @Test
    public void keepsTheLastAccountAndAllLoginRecords() throws Exception {
        save(1, "player1", AuthType.ACCOUNT);
        assertEquals("player1", AccountManager.with().getAccount().getUsername());

        Thread.sleep(5);
        save(2, "13800000000", AuthType.MOBILE);
        assertEquals(2, AccountManager.with().getAccount().getId());
        assertEquals(2, AccountManager.with().getLoginRecord().size());
        assertEquals("13800000000", AccountManager.with().getLoginRecord().get(0).getAccount());
        assertEquals(1, AccountManager.with().findLoginRecordByType(AuthType.ACCOUNT).size());

        AccountManager.with().clearAccount();
        for (int i = 0; i < 100 && AccountManager.with().getAccount() != null; i++) {
            Thread.sleep(10);
        }
        assertNull(AccountManager.with().getAccount());
    }
}
