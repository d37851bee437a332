/*
 * Runs one UI action chosen by the kind given at construction, always against the same activity
 * and token. Kinds 0 and 1 open choice dialogs for search depth and analysis lines. Kinds 2 and 3
 * open an account screen and fetch the settings JSON with two screen callbacks. Kind 6 sends an
 * end command to the paired cast session, and kind 7 checks the installed Google Play services
 * version before building a code scan task. The remaining kinds hand off to ScreenViews. Every
 * branch returns Unit.INSTANCE, and any throwable leaves invoke through rethrow.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ActivityAction implements Function0 {
	/**
	 * Selects the branch in invoke; any value other than 0 to 8 falls to the players screen.
	 */
	public final int kind;
	public final MainActivity activity;
	/**
	 * Passed to dialogs, screen callbacks and requests, except that kind 6 gives its last handler
	 * the session id instead of this token.
	 */
	public final String token;

	public ActivityAction(MainActivity activity, String token, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.token = token;
	}

	@Override
	public final Object invoke() {
		try {
			switch (this.kind) {
				case 0: {
					MainActivity mainActivity = this.activity;
					// The stored depth is handed to the dialog as its current value, and the
					// handler built with kind 3 receives the pick.
					int depth = mainActivity.engineDepth;
					CastMenuHandler onPicked = new CastMenuHandler(mainActivity, this.token, 3);
					ScreenViews.showChoiceDialog(mainActivity, "Search depth", ScreenViews.depthChoices, depth, new ValueFormatter(3), onPicked);
					return Unit.INSTANCE;
				}
				case 1: {
					MainActivity mainActivity = this.activity;
					int lines = mainActivity.engineLines;
					CastMenuHandler onPicked = new CastMenuHandler(mainActivity, this.token, 2);
					ScreenViews.showChoiceDialog(mainActivity, "Analysis lines", ScreenViews.lineChoices, lines, new ValueFormatter(4), onPicked);
					return Unit.INSTANCE;
				}
				case 2: {
					MainActivity mainActivity = this.activity;
					String token = this.token;
					Intrinsics.checkNotNullParameter(mainActivity, "<this>");
					Intrinsics.checkNotNullParameter(token, "token");
					NavTab nav = NavTab.ACCOUNT;
					// The screen id returned here travels with the token into both callbacks, so
					// each callback knows which screen it belongs to.
					int screen = mainActivity.beginScreen(nav, "Board theme", "Choose your board color.", true, true, false);
					ScreenViews.addBackHeader(mainActivity, "Settings", new SettingsActionRunnable(mainActivity, token, 0));
					mainActivity.showLoading("Loading themes");
					// Themes and pieces read the same settings endpoint; only the callback kinds
					// differ, 0 and 1 here and 2 and 3 for pieces.
					mainActivity.getJson("/api/v1/account/mobile/settings/", new ScreenCallback(mainActivity, screen, token, 0), new ScreenCallback(mainActivity, screen, token, 1), token);
					return Unit.INSTANCE;
				}
				case 3: {
					MainActivity mainActivity = this.activity;
					String token = this.token;
					Intrinsics.checkNotNullParameter(mainActivity, "<this>");
					Intrinsics.checkNotNullParameter(token, "token");
					NavTab nav = NavTab.ACCOUNT;
					int screen = mainActivity.beginScreen(nav, "Pieces", "Choose your piece set.", true, true, false);
					ScreenViews.addBackHeader(mainActivity, "Settings", new SettingsActionRunnable(mainActivity, token, 1));
					mainActivity.showLoading("Loading piece sets");
					mainActivity.getJson("/api/v1/account/mobile/settings/", new ScreenCallback(mainActivity, screen, token, 2), new ScreenCallback(mainActivity, screen, token, 3), token);
					return Unit.INSTANCE;
				}
				case 4:
					ScreenViews.showDebugLogs(this.activity, this.token, "ALL");
					return Unit.INSTANCE;
				case 5:
					ScreenViews.showSettings(this.activity, this.token);
					return Unit.INSTANCE;
				case 6: {
					MainActivity mainActivity = this.activity;
					String sessionId = mainActivity.castSessionId;
					// A null or blank session id means nothing is paired, so no
					// request is sent.
					if (sessionId == null || StringsKt.isBlank(sessionId)) {
						ScreenViews.showCastDesktop(mainActivity, "Desktop unpaired.");
					} else {
						ScreenViews.showCastDesktop(mainActivity, "Unpairing...");
						// The session id goes into the path unchanged, so id abc gives
						// /cast/api/mobile/sessions/abc/command/.
						String path = "/cast/api/mobile/sessions/" + sessionId + "/command/";
						JSONObject command = new JSONObject().put("command", "end");
						Intrinsics.checkNotNullExpressionValue(command, "put(...)");
						// The status already reads Unpairing before the request starts; the two
						// handlers passed last receive its outcome.
						mainActivity.postJson(path, command, this.token, new AccountActions(mainActivity, 16), new CastMenuHandler(mainActivity, sessionId, 15));
					}
					return Unit.INSTANCE;
				}
				case 7: {
					r0.a_2 options = new r0.a_2(256);
					s0.c_2 scanner = new s0.c_2(this.activity, options);
					H.f_2 availability = H.f_2.b;
					Context context = scanner.a;
					availability.getClass();
					AtomicBoolean initFlag = H.g_2.a;
					// Installed Google Play services version, 0 when missing.
					int versionCode;
					// The labeled block lets the not-found catch set versionCode to 0 and skip
					// reading packageInfo.
					lookup: {
						PackageInfo packageInfo;
						try {
							packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
						} catch (PackageManager.NameNotFoundException notFound) {
							Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
							versionCode = 0;
							break lookup;
						}
						versionCode = packageInfo.versionCode;
					}
					c0.m_2 scanTask;
					// A missing package yields 0 from the lookup above, so it also takes this
					// branch and reports code 207.
					if (versionCode < 221500000) {
						scanner.b(207, SystemClock.elapsedRealtime(), System.currentTimeMillis());
						k0.a_2 error = new k0.a_2("Code scanner module is not supported on current Google Play Services version, please upgrade.",
								207);
						scanTask = new c0.m_2();
						scanTask.d(error);
					} else {
						I.a_2 noOptions = I.b.a;
						I.e_2 settings = I.e_2.b;
						A.h_2 clientKey = O.h_2.i;
						O.h_2 client = new O.h_2(context, clientKey, noOptions, settings);
						I.j_2[] apis = {s0.b.a};
						K.r_2.e(apis[0], "Requested API must not be null.");
						O.a_2 request = O.a_2.a(Arrays.asList(apis), false);
						c0.m_2 availabilityTask;
						// When request.a is empty, client.b is not called and the availability
						// task is built locally.
						if (request.a.isEmpty()) {
							N.a_2 response = new N.a_2(0, true);
							availabilityTask = new c0.m_2();
							availabilityTask.e(response);
						} else {
							J.j_2 builder = new J.j_2();
							builder.a = new H.c_2[]{U.d_2.c};
							builder.c = 27301;
							builder.b = false;
							builder.d = new O.f_2(client, request, 1);
							availabilityTask = client.b(0, builder.a());
						}
						A.j_2 continuation = new A.j_2(13, scanner);
						availabilityTask.getClass();
						J.l_2 mainExecutor = c0.i_2.a;
						scanTask = new c0.m_2();
						c0.j_2 entry = new c0.j_2(mainExecutor, continuation, scanTask);
						availabilityTask.b_2.a(entry);
						availabilityTask.i();
					}
					// Both branches leave scanTask set, so these listeners attach to the same
					// object whichever path ran.
					CastMenuHandler onScanned = new CastMenuHandler(this.activity, this.token, 13);
					F0.n_2 successListener = new F0.n_2(1, onScanned);
					// Every listener below uses the main executor, and scanTask.i() follows each
					// add, the same add-then-i order used for availabilityTask.
					J.l_2 mainExecutor = c0.i_2.a;
					c0.j_2 successEntry = new c0.j_2(mainExecutor, successListener);
					c0.k_2 listeners = scanTask.b_2;
					listeners.a(successEntry);
					scanTask.i();
					AccountActions failureHandler = new AccountActions(this.activity, 13);
					// The casts pick which c0.j_2 constructor runs, so AccountActions 13 and 14
					// register as different listener types.
					listeners.a(new c0.j_2((Executor) mainExecutor, (c0.c_2) failureHandler));
					scanTask.i();
					AccountActions cancelHandler = new AccountActions(this.activity, 14);
					listeners.a(new c0.j_2((Executor) mainExecutor, (c0.e_2) cancelHandler));
					scanTask.i();
					return Unit.INSTANCE;
				}
				case 8:
					ScreenViews.showPairDesktop(this.activity, this.token, "");
					return Unit.INSTANCE;
				default:
					ScreenViews.showPlayers(this.activity, this.token, "");
					return Unit.INSTANCE;
			}
		} catch (Throwable thrown) {
			// rethrow's return type only lets this be written as a throw; rethrow itself always
			// throws the original throwable.
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions such as JSONException without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original object is thrown unchanged.
		throw (T) thrown;
	}
}
