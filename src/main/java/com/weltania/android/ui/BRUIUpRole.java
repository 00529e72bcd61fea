/*
 * When the dialog is shown, records the role as the current one in WeltaNiaData and posts its
 * fields to the "/game_role" address built by getUserPhone. The HTTP listener sends the outcome to
 * one of two handlers. Each handler logs the message and reports it, with the same role, to
 * WeltaNiaCore's channel through doUpRole as an error or success state.
 */
package com.weltania.android.ui;

import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class BRUIUpRole extends BRDialog {
	private final WeltaNiaRole sdkRole;

	public BRUIUpRole(WeltaNiaRole sdkRole) {
		this.sdkRole = sdkRole;
	}
	@Override
	public void onShow() {
		// Done before the request, so the role is stored even when the upload fails.
		WeltaNiaData.getInstance().setSdkRole(sdkRole);
		onUploadRole(this.sdkRole);
	}
	private void onUploadRole(WeltaNiaRole sdkRole) {
		final String url = WeltaNiaData.getUserPhone("/game_role");
		// Gender and event enums are sent as their value() results.
		final BRHashMap body = new BRHashMap()
				.put("sex", sdkRole.getGender().value())
				.put("roleId", sdkRole.getRoleId())
				.put("roleName", sdkRole.getRoleName())
				.put("roleLevel", sdkRole.getRoleLevel())
				.put("roleVip", sdkRole.getVipLevel())
				.put("serverId", sdkRole.getServerId())
				.put("serverName", sdkRole.getServerName())
				.put("balance", sdkRole.getBalance())
				.put("fightingCapacity", sdkRole.getRolePower())
				.put("partyId", sdkRole.getPartyId())
				.put("partyName", sdkRole.getPartyName())
				.put("reincarnation", sdkRole.getReincarnation())
				.put("profession", sdkRole.getProfession())
				.put("createTime", sdkRole.getCreateTime())
				.put("uploadType", sdkRole.getRoleEvent().value());
		BRUtils.httpPost(url, body, new BRHttpListener() {
			@Override
			protected void onFailure(Throwable exception, String message) {
				BRLogger.e(exception, message);
				onUploadFailure(message);
			}
			@Override
			protected void onSuccess(Response response) throws Throwable {
				// checkSuccess turns the raw response into a BRResponse whose message becomes the
				// success state's text.
				BRResponse result = checkSuccess(response);
				onUploadSuccess(result);
			}
		});
	}
	private void onUploadFailure(String message) {
		BRLogger.d("%s", message);
		WeltaNiaCore.getChannel().doUpRole(WeltaNiaState.error(message), sdkRole);
	}
	private void onUploadSuccess(BRResponse result) {
		BRLogger.d("%s", result.getMsg());
		WeltaNiaCore.getChannel().doUpRole(WeltaNiaState.success(result.getMsg()), sdkRole);
	}
}
