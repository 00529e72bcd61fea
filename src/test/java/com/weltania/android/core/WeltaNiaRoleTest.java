package com.weltania.android.core;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.bean.WeltaNiaRole;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeltaNiaRoleTest extends WeltaNiaTestCase {

    @Test
    public void roleIsPostedWithEveryField() throws Exception {
        login();
        WeltaNiaApi.getInstance().onUpRole(role());
        waitForEvent("onUpRoleFinished success");
        Map<String, String> posted = server.roles.get("s1/r9");
        String[] fields = {"sex=2", "roleId=r9", "roleName=勇者", "roleLevel=30", "roleVip=2", "serverId=s1",
                "serverName=一区", "balance=100", "fightingCapacity=5000", "partyId=p1", "partyName=天下",
                "reincarnation=1", "profession=法师", "createTime=1700000000", "uploadType=3"};
        for (String field : fields) {
            assertEquals(field, field.split("=")[1], posted.get(field.split("=")[0]));
        }
    }

    @Test
    public void roleIsRefusedWhenNotLoggedInOrInvalid() throws Exception {
        WeltaNiaApi.getInstance().onUpRole(role());
        assertEquals(string(R.string.weltania_not_login), toast());

        login();
        for (String[] ids : new String[][]{{"", "r9"}, {"s1", "0"}}) {
            ShadowToast.reset();
            WeltaNiaRole role = role();
            role.setServerId(ids[0]);
            role.setRoleId(ids[1]);
            WeltaNiaApi.getInstance().onUpRole(role);
            assertEquals(string(R.string.weltania_role_invalid), toast());
        }
        assertTrue(server.requests.isEmpty());
    }
}
