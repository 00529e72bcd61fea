/*
 * Lets the logged-in user pick one of their trumpet entries, add a new one or rename one, all
 * through HTTP posts. onShow either keeps the user's current trumpet and dismisses, or shows the
 * dialog and loads the list into the adapter. Each row's TrumpetHolder handles editing and
 * entering. The first row runs a 15-second countdown that clicks its enter button. Entering hides
 * the dialog and posts a check: success stores the trumpet on the user and dismisses, failure
 * shows the dialog again. autoEnter and update track the counting row and the editing row. Any
 * click, stop, hide or dismiss ends the countdown.
 */
package com.weltania.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.data.BRTrumpet;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选号
 */
class BRUITrumpets extends BRDialog {
	private TextView switch_, loading, account, subjoin, submit;
	private View describe, editor;
	private EditText trumpet;
	private ListView trumpets;
	private TrumpetAdapter adapter;
	/**
	 * autoEnter is the row whose countdown was last started (always the row bound at position 0);
	 * update is the row last put into edit mode, so only one row edits at a time.
	 */
	private TrumpetHolder autoEnter, update;

	BRUITrumpets() {
		setContentView(R.layout.weltania_trumpets);
		// Touching outside does not close the dialog, but back still cancels it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		account = (TextView) findViewById(R.id.brAccount);
		switch_ = (TextView) findViewById(R.id.brSwitch);
		loading = (TextView) findViewById(R.id.brLoading);
		describe = findViewById(R.id.brDescribe);
		subjoin = (TextView) findViewById(R.id.brSubjoin);
		editor = findViewById(R.id.brEditor);
		trumpet = (EditText) findViewById(R.id.brTrumpet);
		submit = (TextView) findViewById(R.id.brSubmit);
		trumpets = (ListView) findViewById(R.id.brTrumpets);
		BRUtils.setOnClick(switch_, this);
		BRUtils.setOnClick(loading, this);
		BRUtils.setOnClick(subjoin, this);
		BRUtils.setOnClick(submit, this);
		// init trumpets list
		account.setText(WeltaNiaData.getLoginResult().getUser().getAccount());
		trumpets.setAdapter(adapter = new TrumpetAdapter(getContext()));
	}
	@Override
	protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
		super.setWindowAttrs(attrs);
		attrs.windowAnimations = R.style.weltania_bottom_in_out;
		attrs.height = getMaxSize();
		attrs.width = getMaxSize();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.brSwitch) {
			cancel();
		} else if (v.getId() == R.id.brLoading) {
			// The retry listener is removed while the request runs so repeated taps cannot start
			// duplicate requests; onFailure restores it.
			loading.setOnClickListener(null);
			loading.setText(R.string.weltania_loading_text);
			onRequestTrumpets();
		} else if (v.getId() == R.id.brSubjoin) {
			toggleAddLayout();
		} else if (v.getId() == R.id.brSubmit) {
			// An empty input shows the hint toast; isValidTrumpet shows its own toast when it
			// rejects the text.
			if (BRUtils.isEmpty(trumpet.getText())) {
				BRUtils.shortToast(getString(R.string.weltania_trumpet_hint));
				return;
			}
			if (isMaximumTrumpets()) return;
			if (!isValidTrumpet(trumpet.getText().toString())) return;
			// valid success
			submitAddTrumpet();
		}
		// Any click in the dialog ends the first row's countdown, so user interaction cancels
		// auto-enter.
		if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
	}
	private void toggleAddLayout() {
		// Closing the editor clears the input; opening it hides the description and focuses the
		// field.
		if (editor.getVisibility() == View.VISIBLE) {
			editor.setVisibility(View.GONE);
			describe.setVisibility(View.VISIBLE);
			trumpet.setText("");
		} else if (!isMaximumTrumpets()) {
			describe.setVisibility(View.GONE);
			editor.setVisibility(View.VISIBLE);
			trumpet.requestFocus();
		}
	}
	private boolean isMaximumTrumpets() {
		return false;
	}
	private boolean isValidTrumpet(String trumpet) {
		// Accepts one or more ASCII letters or digits or CJK ideographs in U+4E00–U+9FA5. For
		// example, "abc123" passes, but "a b" fails on the space.
		if (!TextUtils.isEmpty(trumpet) && trumpet.matches("^[0-9A-Za-z\u4e00-\u9fa5]+$")) {
			return true;
		} else {
			BRUtils.shortToast(getString(R.string.weltania_trumpet_valid));
			return false;
		}
	}
	private void setAddTrumpetState(boolean enable) {
		trumpet.setEnabled(enable);
		submit.setEnabled(enable);
		// While disabled, the button shows the submitting text until the request ends.
		submit.setText(enable ? R.string.weltania_trumpet_add : R.string.weltania_submitting);
	}
	private void submitAddTrumpet() {
		setAddTrumpetState(false);
		final String url = WeltaNiaData.getUserPhone("/trumpet/add");
		final BRHashMap body = new BRHashMap("remark", trumpet.getText().toString());
		BRUtils.httpPost(url, body, new BRHttpListener() {
			@Override
			protected void onFailure(Throwable exception, String message) {
				super.onFailure(exception, message);
				setAddTrumpetState(true);
			}
			@Override
			protected void onSuccess(Response response) throws Throwable {
				BRResponse result = checkSuccess(response);
				setAddTrumpetState(true);
				// The new trumpet goes to index 0 of the list, and toggleAddLayout then closes the
				// still-visible editor.
				adapter.addTrumpet(BRJson.toBean(result.getData(), new BRTrumpet()));
				toggleAddLayout();
			}
		});
	}
	@Override
	public void onShow() {
		// When the login result says not to list trumpets, the dialog is never shown; the user's
		// current trumpet is stored again and the dialog is dismissed.
		if (!WeltaNiaData.getLoginResult().showUserTrumpets()) {
			this.onSuccess(WeltaNiaData.getLoginResult().getUser().getTrumpet());
		} else {
			super.onShow();
			onRequestTrumpets();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown so a pending auto-click cannot fire after the dialog leaves the
		// screen.
		if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
	}
	@Override
	public void hide() {
		super.hide();
		if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
	}
	private void onRequestTrumpets() {
		final String url = WeltaNiaData.getUserPhone("/trumpet/list");
		BRUtils.httpPost(url, null, new BRHttpListener() {
			@Override
			protected void onFailure(Throwable exception, String message) {
				super.onFailure(exception, message);
				// Turns the loading text into a retry button.
				loading.setOnClickListener(BRUITrumpets.this);
				loading.setText(R.string.weltania_error_retry);
			}
			@Override
			protected void onSuccess(Response response) throws Throwable {
				BRResponse result = checkSuccess(response);
				JSONArray array = result.getData().getJSONArray("trumpetList");
				List<BRTrumpet> list = new ArrayList<>();
				// Each JSON element becomes a new BRTrumpet; the resulting list replaces the
				// adapter's list wholesale.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					list.add(BRJson.toBean(object, new BRTrumpet()));
				}
				adapter.setTrumpets(list);
			}
		});
	}
	private void onUpdateTrumpet(final TrumpetHolder holder, final BRTrumpet trumpet, final String remark) {
		// An invalid remark restores the row's buttons without sending a request, because the
		// toast was already shown.
		if (isValidTrumpet(remark)) {
			final String url = WeltaNiaData.getUserPhone("/trumpet/set_remark");
			final BRHashMap body = new BRHashMap("remark", remark).put("mTrumpetToken", trumpet.getTrumpetToken());
			BRUtils.httpPost(url, body, new BRHttpListener() {
				@Override
				protected void onFailure(Throwable exception, String message) {
					super.onFailure(exception, message);
					holder.restoreState();
				}
				@Override
				protected void onSuccess(Response response) throws Throwable {
					checkSuccess(response);
					// The local remark changes only after the server accepts it; setTrumpet then
					// returns the row to view mode with the new name.
					trumpet.setRemark(remark);
					holder.setTrumpet(trumpet);
					holder.restoreState();
				}
			});
		} else {
			holder.restoreState();
		}
	}
	private void onTrumpetEnter(final BRTrumpet trumpet) {
		// Uses hide rather than dismiss so the same dialog can be shown again if the check fails.
		hide();
		final String url = WeltaNiaData.getUserPhone("/trumpet/check");
		final BRHashMap body = new BRHashMap("mTrumpetToken", trumpet.getTrumpetToken());
		BRUtils.httpPost(url, body, new BRHttpListener() {
			@Override
			protected void onFailure(Throwable exception, String message) {
				super.onFailure(exception, message);
				BRUITrumpets.this.show();
			}
			@Override
			protected void onSuccess(Response response) throws Throwable {
				BRResponse result = checkSuccess(response);
				// Response data is merged into the same trumpet object, which is then stored as
				// the user's choice.
				BRUITrumpets.this.onSuccess(BRJson.toBean(result.getData(), trumpet));
			}
		});
	}
	void onSuccess(BRTrumpet trumpet) {
		WeltaNiaData.getLoginResult().getUser().setTrumpet(trumpet);
		dismiss();
	}
	private void checkTrumpets() {
		// An empty list leaves only the loading text visible, showing the empty message; otherwise
		// the description and list appear.
		final boolean empty = adapter.trumpets.isEmpty();
		loading.setVisibility(empty ? View.VISIBLE : View.GONE);
		for (View view : new View[]{describe, trumpets}) {
			view.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		loading.setText(empty ? R.string.weltania_trumpets_empty : R.string.weltania_request_success);
	}
	private void onAutoEnterTrumpet(TrumpetHolder holder) {
		(autoEnter = holder).startDelay();
	}
	private void onEditTrumpet(TrumpetHolder holder) {
		// Reverts the previously editing row when another row enters edit mode.
		if (BRUtils.isNotEmpty(update) && update != holder) update.restoreHolder();
		update = holder;
	}
	/**
	 * 选号项
	 */
	private class TrumpetHolder extends BRUtils.Worker
			implements View.OnClickListener {
		/**
		 * Countdown length in seconds, also used as the progress bar maximum.
		 */
		private static final int delaySecond = 15;
		private View trumpet, editor, write;
		private TextView name, enter, cancel, submit;
		private EditText input;
		private ProgressBar delay;
		private BRTrumpet data; // 当前的数据
		private int nowSecond = 0;

		TrumpetHolder(View base) {
			trumpet = base.findViewById(R.id.brTptView);
			editor = base.findViewById(R.id.brTptEditor);
			name = (TextView) base.findViewById(R.id.brTptName);
			write = base.findViewById(R.id.brTptWrite);
			enter = (TextView) base.findViewById(R.id.brTptEnter);
			input = (EditText) base.findViewById(R.id.brTptInput);
			cancel = (TextView) base.findViewById(R.id.brTptCancel);
			submit = (TextView) base.findViewById(R.id.brTptSubmit);
			delay = (ProgressBar) base.findViewById(R.id.brTptDelay);
			delay.setMax(delaySecond);
			BRUtils.setOnClick(name, this);
			BRUtils.setOnClick(write, this);
			BRUtils.setOnClick(enter, this);
			BRUtils.setOnClick(cancel, this);
			BRUtils.setOnClick(submit, this);
		}

		void setTrumpet(BRTrumpet trumpet) {
			// Binding a trumpet also returns the row to view mode, discarding any unsaved edit.
			name.setText((data = trumpet).getRemark());
			input.setText(data.getRemark());
			toggleItemState(this.trumpet, editor);
		}

		void toggleItemState(View show, View gone) {
			show.setVisibility(View.VISIBLE);
			gone.setVisibility(View.GONE);
			// The keyboard opens for the editor and closes when view mode returns.
			if (show == editor) {
				input.requestFocus();
				BRUtils.showKeyboard();
			} else {
				BRUtils.hideKeyboard(show);
			}
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.brTptName || view.getId() == R.id.brTptWrite) {
				toggleItemState(editor, trumpet);
				onEditTrumpet(this);
			} else if (view.getId() == R.id.brTptEnter) {
				onTrumpetEnter(data);
			} else if (view.getId() == R.id.brTptCancel) {
				// Cancel restores the saved remark before leaving edit mode.
				input.setText(data.getRemark());
				toggleItemState(trumpet, editor);
			} else if (view.getId() == R.id.brTptSubmit) {
				// Cancel is hidden and submit is disabled until restoreState runs after the
				// request.
				cancel.setVisibility(View.GONE);
				submit.setText(R.string.weltania_submitting);
				submit.setEnabled(false);
				String value = String.valueOf(input.getText());
				onUpdateTrumpet(this, data, value);
			}
			// Every row click, including the performClick from the countdown, ends this row's
			// countdown.
			stopDelay();
		}

		void restoreState() {
			cancel.setVisibility(View.VISIBLE);
			submit.setText(R.string.weltania_button_submit);
			submit.setEnabled(true);
		}

		void restoreHolder() {
			toggleItemState(trumpet, editor);
			restoreState();
		}

		@Override
		protected void onRunning() throws Throwable {
			// The first tick runs at once: nowSecond 0 gives progress 1 and nowSecond 1. Ticks
			// repeat every 1000 ms. On the 16th tick, nowSecond becomes 16, which exceeds 15, so
			// enter is clicked about 15 seconds after the start.
			delay.setProgress(nowSecond + 1);
			if (++nowSecond <= delaySecond) {
				// run next
				enter.postDelayed(this, 1000);
			} else {
				// logon
				enter.performClick();
			}
		}

		void startDelay() {
			stopDelay();
			nowSecond = 0;
			delay.setVisibility(View.VISIBLE);
			// Queues the first tick on the enter view's handler; stopDelay removes it from that
			// same handler.
			enter.post(this);
		}

		void stopDelay() {
			enter.removeCallbacks(this);
			delay.setVisibility(View.GONE);
		}
	}

	/**
	 * 选号列表
	 */
	private class TrumpetAdapter extends ArrayAdapter<BRTrumpet> {
		final int layoutRes = R.layout.weltania_item_trumpet;
		final LayoutInflater inflate;
		/**
		 * Owns the row data; getCount and getItem read this list, not ArrayAdapter's own storage.
		 */
		List<BRTrumpet> trumpets = new ArrayList<>();

		TrumpetAdapter(Context context) {
			// Resource 0 is passed because getView inflates layoutRes itself.
			super(context, 0);
			inflate = LayoutInflater.from(context);
		}

		private void setTrumpets(List<BRTrumpet> list) {
			trumpets = list;
			notifyDataSetChanged();
			checkTrumpets();
		}

		private void addTrumpet(BRTrumpet trumpet) {
			// A new trumpet becomes the first row and therefore takes the auto-enter countdown
			// when it is bound.
			trumpets.add(0, trumpet);
			notifyDataSetChanged();
			checkTrumpets();
		}

		@Override
		public int getCount() {
			return trumpets.size();
		}

		@Override
		public BRTrumpet getItem(int position) {
			return trumpets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final TrumpetHolder holder;
			// Reuses the holder stored in the recycled view's tag and creates one only for a fresh
			// view.
			if (BRUtils.isEmpty(view)) {
				view = inflate.inflate(layoutRes, parent, false);
				view.setTag(holder = new TrumpetHolder(view));
			} else {
				holder = (TrumpetHolder) view.getTag();
			}
			// Each binding of position 0 restarts the countdown. Other positions stop it, because
			// a recycled holder may be the one that was counting.
			if (position == 0) {
				onAutoEnterTrumpet(holder);
			} else {
				holder.stopDelay();
			}
			holder.setTrumpet(trumpets.get(position));
			return view;
		}
	}
}
