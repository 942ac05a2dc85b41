/*
 * Builds a two-button alert dialog with Compose. AlertDialog takes a title, a description, two
 * button labels, colors, a body slot and three callbacks. It fills in each argument whose bit is
 * set in defaultMask, tracks argument changes in a packed dirty int, and emits the dialog through
 * ea.g_2.f as a column holding the title, the body and a row of two text buttons. A button click
 * runs its action and then onDismiss. After composing, AlertDialog registers a restart lambda that
 * calls it again through restartAlertDialog and invokeAlertDialog with the resolved arguments.
 * createAlertDialog resolves the same defaults up front and returns a da.c_2 built from a lambda
 * that calls AlertDialog with a dismiss action supplied later.
 */
package app.dialog;

import A0.g_2;

import C.A_2;
import C.K_2;

import D0.i_2;

import N.B_2;

import P.E1_2;
import P.M0_2;
import P.X0_2;
import P.Z0_2;
import P.j_2;
import P.m_2;
import P.y_2;

import T0.w_2;

import X.c_2;

import Za.D_2;

import androidx.compose.foundation.layout.l_2;

import app.theme.b_2;

import i0.v0_2;

import lb.a_2;

import mb.p_2;

import r3.h_2;

import t3.d_2;

public abstract class AlertDialogKt {

    /**
     * Default primary action in AlertDialog when bit 64 of defaultMask is set; it only returns
     * D_2.a.
     */
    private static final D_2 noOpPrimary() {
        return D_2.a;
    }

    /**
     * Default secondary action in AlertDialog when bit 128 of defaultMask is set.
     */
    private static final D_2 noOpSecondary() {
        return D_2.a;
    }

    /**
     * Primary click body: runs the caller's action first and onDismiss second, so one click both
     * acts and closes; if action throws, onDismiss is never reached.
     */
    private static final D_2 runPrimary(a_2 action, a_2 onDismiss) {
        p_2.f(onDismiss, "$onDismiss");
        action.a();
        onDismiss.a();

        return D_2.a;
    }

    /**
     * Same order as runPrimary, for the secondary button: action, then onDismiss.
     */
    private static final D_2 runSecondary(a_2 action, a_2 onDismiss) {
        p_2.f(onDismiss, "$onDismiss");
        action.a();
        onDismiss.a();

        return D_2.a;
    }

    /**
     * Default primary action in createAlertDialog when bit 64 of defaultMask is set.
     */
    private static final D_2 noOpTertiary() {
        return D_2.a;
    }

    /**
     * Default secondary action in createAlertDialog when bit 128 of defaultMask is set.
     */
    private static final D_2 noOpQuaternary() {
        return D_2.a;
    }

    /**
     * Calls AlertDialog again with the same arguments and defaultMask, but passes changed | 1
     * through M0_2.a, so the new call sees bit 0 set and can keep the passed values instead of
     * recomputing defaults.
     */
    private static final D_2 invokeAlertDialog(String title, String description, String primaryActionLabel, String secondaryActionLabel, d_2 colors, lb.q_2 content, a_2 onPrimaryAction, a_2 onSecondaryAction, a_2 onDismiss, int changed, int defaultMask, m_2 composer, int force) {
        p_2.f(title, "$title");
        p_2.f(onDismiss, "$onDismiss");
        AlertDialog(title, description, primaryActionLabel, secondaryActionLabel, colors, content, onPrimaryAction, onSecondaryAction, onDismiss, composer, M0_2.a(changed | 1), defaultMask);
        return D_2.a;
    }

    /**
     * Target of the lambda registered on the restart scope at the end of AlertDialog; it only
     * forwards to invokeAlertDialog.
     */
    public static D_2 restartAlertDialog(String title, String description, String primaryActionLabel, String secondaryActionLabel, d_2 colors, lb.q_2 content, a_2 onPrimaryAction, a_2 onSecondaryAction, a_2 onDismiss, int changed, int defaultMask, m_2 composer, int force) {
        return invokeAlertDialog(title, description, primaryActionLabel, secondaryActionLabel, colors, content, onPrimaryAction, onSecondaryAction, onDismiss, changed, defaultMask, composer, force);
    }

    /**
     * defaultMask bits mark omitted parameters in order: 1 title, 2 description, 4 primary label,
     * 8 secondary label, 16 colors, 32 content, 64 primary action, 128 secondary action, 256
     * onDismiss. In changed and dirty, parameter i owns the three bits from bit 3i+1, e.g. title
     * mask 14, description 112, onDismiss 234881024.
     */
    public static final void AlertDialog(
        String title,
        String description,
        String primaryActionLabel,
        String secondaryActionLabel,
        d_2 colors,
        lb.q_2 content,
        a_2 onPrimaryAction,
        a_2 onSecondaryAction,
        a_2 onDismiss,
        m_2 parentComposer,
        int changed,
        int defaultMask
    ) {
        int dirty = changed;
        p_2.f(title, "title");
        p_2.f(onDismiss, "onDismiss");
        // Every read and group below goes through this composer, which also supplies the restart
        // scope at the end.
        m_2 composer = parentComposer.n(-1414484526);
        // Title slot example: if the title is omitted, dirty becomes changed | 6; otherwise, when
        // the caller left bits 1 to 3 empty, composer.N(title) picks 4 if true or 2 if false. A
        // slot the caller already filled is kept.
        if ((defaultMask & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 14) == 0) {
            dirty = (composer.N(title) ? 4 : 2) | changed;
        }
        int descriptionDefault = defaultMask & 2;
        String descriptionValue = description;
        if (descriptionDefault != 0) {
            dirty |= 48;
        } else if ((changed & 112) == 0) {
            // Same pattern shifted three bits: 48, 32 and 16 are 6, 4 and 2 moved into bits 4 to
            // 6.
            dirty |= composer.N(description) ? 32 : 16;
        }
        String primaryLabel = primaryActionLabel;
        if ((changed & 896) == 0) {
            // An omitted label skips composer.N and gets 128, which is value 2 in this slot rather
            // than 6; the slot is cleared later, once the default label is chosen.
            dirty |= (defaultMask & 4) == 0 && composer.N(primaryActionLabel) ? 256 : 128;
        }
        String secondaryLabel = secondaryActionLabel;
        if ((changed & 7168) == 0) {
            dirty |= (defaultMask & 8) == 0 && composer.N(secondaryActionLabel) ? 2048 : 1024;
        }
        d_2 colorsValue = colors;
        if ((57344 & changed) == 0) {
            dirty |= (defaultMask & 16) == 0 && composer.N(colors) ? 16384 : 8192;
        }
        int contentDefault = defaultMask & 32;
        lb.q_2 contentValue = content;
        if (contentDefault != 0) {
            dirty |= 196608;
        } else if ((458752 & changed) == 0) {
            // Content and the three callbacks are compared with composer.k instead of composer.N;
            // an omitted one gets 6 in its slot, e.g. 196608 is 6 shifted into bits 16 to 18.
            dirty |= composer.k(content) ? 131072 : 65536;
        }
        int primaryDefault = defaultMask & 64;
        a_2 primaryAction = onPrimaryAction;
        if (primaryDefault != 0) {
            dirty |= 1572864;
        } else if ((3670016 & changed) == 0) {
            dirty |= composer.k(onPrimaryAction) ? 1048576 : 524288;
        }
        int secondaryDefault = defaultMask & 128;
        a_2 secondaryAction = onSecondaryAction;
        if (secondaryDefault != 0) {
            dirty |= 12582912;
        } else if ((29360128 & changed) == 0) {
            dirty |= composer.k(onSecondaryAction) ? 8388608 : 4194304;
        }
        if ((defaultMask & 256) != 0) {
            dirty |= 100663296;
        } else if ((234881024 & changed) == 0) {
            dirty |= composer.k(onDismiss) ? 67108864 : 33554432;
        }
        // Skips recomposition when no argument changed
        if ((dirty & 191739611) != 38347922 || !composer.q()) {
            // Entered unless masked dirty equals 38347922 and composer.q() is true. That equality
            // holds only when bit 0 is clear and every slot has its low bit set and its top bit
            // clear, i.e. reads 2 or 6; any slot at 4 forces this branch.
            composer.m();
            // With bit 0 of changed set, as on a restart through invokeAlertDialog, and
            // composer.z() false, the arguments are kept as passed because the restart lambda
            // already carries resolved defaults; only the slots of omitted labels and colors are
            // cleared.
            if ((changed & 1) != 0 && !composer.z()) {
                composer.u();
                if ((defaultMask & 4) != 0) {
                    // -897 is the complement of 896, so this zeroes the primary label's three
                    // bits; -7169 and -57345 do the same for the secondary label and colors.
                    dirty &= -897;
                }
                if ((defaultMask & 8) != 0) {
                    dirty &= -7169;
                }
                if ((defaultMask & 16) != 0) {
                    dirty &= -57345;
                }
            } else {
                if (descriptionDefault != 0) {
                    // Reached when bit 0 of changed is clear or composer.z() is true, so defaults
                    // are computed here; an omitted description becomes the empty string.
                    descriptionValue = "";
                }
                if ((defaultMask & 4) != 0) {
                    // Both default labels are read through i_2.a with this composer, using h_2.c
                    // for the primary label and h_2.v for the secondary.
                    primaryLabel = i_2.a(h_2.c, composer, 0);
                    dirty &= -897;
                }
                if ((defaultMask & 8) != 0) {
                    secondaryLabel = i_2.a(h_2.v, composer, 0);
                    dirty &= -7169;
                }
                if ((defaultMask & 16) != 0) {
                    // Default colors come from d_2.g.c with all six long arguments zero and mask
                    // 63.
                    colorsValue = d_2.g.c(0L, 0L, 0L, 0L, 0L, 0L, composer, 1572864, 63);
                    dirty &= -57345;
                }
                if (contentDefault != 0) {
                    // Default body shows the description text
                    final d_2 descriptionColors = colorsValue;
                    // The lambda captures colorsValue and descriptionValue after their defaults
                    // are applied, so this step must stay after them or the body would show
                    // unresolved values.
                    final String descriptionText = descriptionValue;
                    contentValue = c_2.b(composer, -781138078, true, new lb.q_2() {
                        public final void render(C.f_2 scope, m_2 contentComposer, int flags) {
                            p_2.f(scope, "<this>");
                            // 81 keeps bits 0, 4 and 6 of flags; the text is skipped only when
                            // that equals 16 and contentComposer.q() is true.
                            if ((flags & 81) == 16 && contentComposer.q()) {
                                contentComposer.u();
                                return;
                            }
                            // Uses the same f() color as the title, at size 16.
                            long textColor = descriptionColors.f();
                            long textSize = w_2.g(16);
                            b0.i_2 textModifier = androidx.compose.foundation.layout.i_2.i(b0.i_2.a_5, T0.h_2.l(20), 0.0F, 2, null);
                            B_2.b(descriptionText, textModifier, textColor, textSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, contentComposer, 3120, 0, 131056);
                        }

                        @Override
                        public Object m(Object scope, Object contentComposer, Object flags) {
                            render((C.f_2) scope, (m_2) contentComposer, ((Number) flags).intValue());
                            return D_2.a;
                        }
                    });
                }
                if (primaryDefault != 0) {
                    // An omitted callback becomes a no-op lambda, so the click handlers below can
                    // always invoke it.
                    primaryAction = () -> noOpPrimary();
                }
                if (secondaryDefault != 0) {
                    secondaryAction = () -> noOpSecondary();
                }
            }
            composer.M();
            ea.q_2 dialogOptions = new ea.q_2(0L, false, false, null, 11, null);
            ea.m_2 dialogProperties = new ea.m_2(false, false, false, true, null, dialogOptions, null, 87, null);
            // These final copies hold the resolved values for the anonymous class below, not the
            // raw parameters.
            final d_2 dialogColors = colorsValue;
            final lb.q_2 bodyContent = contentValue;
            final a_2 primaryClick = primaryAction;
            final String primaryText = primaryLabel;
            final a_2 secondaryClick = secondaryAction;
            final String secondaryText = secondaryLabel;

            // The flags passed are dirty >> 24 & 14, which moves onDismiss's slot from bits 25 to
            // 27 down to bits 1 to 3, e.g. 67108864 becomes 4; 432 is 48 + 384, value 6 in each of
            // the next two slots.
            ea.g_2.f(onDismiss, dialogProperties, c_2.b(composer, -1611001917, true, new lb.p_2() {
                public final void render(m_2 dialogComposer, int flags) {
                    // 11 keeps bits 0, 1 and 3; the dialog body is skipped only when just bit 1 of
                    // those is set and dialogComposer.q() is true.
                    if ((flags & 11) == 2 && dialogComposer.q()) {
                        dialogComposer.u();
                        return;
                    }
                    b0.i_2.a_2 emptyModifier = b0.i_2.a_5;
                    // Color roles: d() goes into the column modifier through b_2.c, f() colors the
                    // title, description and primary text, g() the secondary text, b() the
                    // secondary background, and i() picks the primary background.
                    b0.i_2 columnModifier = K_2.b(b_2.c(emptyModifier, dialogColors.d(), 0.0F, 2, null));
                    // Each group opened with e and each p call below are closed in reverse order
                    // by the K and L calls at the end of render, so added calls must keep that
                    // nesting.
                    dialogComposer.e(-483455358);
                    C.b_2 arrangement = C.b_2.a;
                    C.b_2.m_2 verticalArrangement = arrangement.c();
                    b0.c_2.a_2 alignment = b0.c_2.a;
                    y0.D_2 columnPolicy = C.d_2.a(verticalArrangement, alignment.i(), dialogComposer, 0);
                    dialogComposer.e(-1323940314);
                    int columnHash = j_2.a(dialogComposer, 0);
                    y_2 columnLocals = dialogComposer.y();
                    g_2.a_2 node = g_2.a_5;
                    a_2 columnFactory = node.a();
                    lb.q_2 columnSkippable = y0.w_2.a(columnModifier);
                    if (dialogComposer.r() == null) {
                        j_2.c();
                    }
                    dialogComposer.p();
                    // When l() is true the node comes from columnFactory via B, otherwise A() is
                    // called; either way the updater then sets policy, locals and hash.
                    if (dialogComposer.l()) {
                        dialogComposer.B(columnFactory);
                    } else {
                        dialogComposer.A();
                    }
                    m_2 columnUpdater = E1_2.a(dialogComposer);
                    E1_2.b(columnUpdater, columnPolicy, node.c());
                    E1_2.b(columnUpdater, columnLocals, node.e());
                    lb.p_2 columnHashSetter = node.b();
                    // The hash is written only when l() is true or the stored f() value differs
                    // from columnHash, so an unchanged hash is not set again.
                    if (columnUpdater.l() || !p_2.a(columnUpdater.f(), columnHash)) {
                        columnUpdater.E(columnHash);
                        columnUpdater.c(columnHash, columnHashSetter);
                    }
                    columnSkippable.m(Z0_2.a(Z0_2.b(dialogComposer)), dialogComposer, 0);
                    dialogComposer.e(2058660585);
                    C.g_2 columnScope = C.g_2.a;
                    long titleColor = dialogColors.f();
                    long titleSize = w_2.g(20);
                    M0.p_2 titleWeight = M0.p_2.t.a();
                    float spacing = 20;
                    // The title is the column's first child, at size 20 with weight M0.p_2.t.a(),
                    // and sits above the body and the button row.
                    B_2.b(title, androidx.compose.foundation.layout.i_2.g(emptyModifier, T0.h_2.l(spacing)), titleColor, titleSize, null, titleWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, dialogComposer, 199728, 0, 131024);
                    // The body gets 6 as flags, the omitted value in its first slot, and draws in
                    // the column scope.
                    bodyContent.m(columnScope, dialogComposer, 6);
                    b0.i_2 rowModifier = androidx.compose.foundation.layout.i_2.g(l_2.e(androidx.compose.foundation.layout.i_2.k(emptyModifier, 0.0F, T0.h_2.l(spacing), 0.0F, 0.0F, 13, null), 0.0F, 1, null), T0.h_2.l(spacing));
                    C.b_2.f_2 horizontalArrangement = arrangement.j(T0.h_2.l(spacing));
                    dialogComposer.e(693286680);
                    y0.D_2 rowPolicy = C.y_2.b(horizontalArrangement, alignment.j(), dialogComposer, 6);
                    dialogComposer.e(-1323940314);
                    int rowHash = j_2.a(dialogComposer, 0);
                    y_2 rowLocals = dialogComposer.y();
                    a_2 rowFactory = node.a();
                    lb.q_2 rowSkippable = y0.w_2.a(rowModifier);
                    if (dialogComposer.r() == null) {
                        j_2.c();
                    }
                    dialogComposer.p();
                    if (dialogComposer.l()) {
                        dialogComposer.B(rowFactory);
                    } else {
                        dialogComposer.A();
                    }
                    m_2 rowUpdater = E1_2.a(dialogComposer);
                    E1_2.b(rowUpdater, rowPolicy, node.c());
                    E1_2.b(rowUpdater, rowLocals, node.e());
                    lb.p_2 rowHashSetter = node.b();
                    if (rowUpdater.l() || !p_2.a(rowUpdater.f(), rowHash)) {
                        rowUpdater.E(rowHash);
                        rowUpdater.c(rowHash, rowHashSetter);
                    }
                    rowSkippable.m(Z0_2.a(Z0_2.b(dialogComposer)), dialogComposer, 0);
                    dialogComposer.e(2058660585);
                    C.B_2 rowScope = C.B_2.a;
                    long primaryColor = dialogColors.f();
                    long primarySize = w_2.g(16);
                    // Both buttons pass 1.0F to A_2.a with rowScope and differ only in colors,
                    // text and click handler.
                    b0.i_2 primaryWeight = A_2.a(rowScope, emptyModifier, 1.0F, false, 2, null);
                    // The primary background is v0_2.b.c() or v0_2.b.d(), chosen by
                    // dialogColors.i(), each passed through v0_2.o with 0.2F; the secondary uses
                    // dialogColors.b() directly.
                    long primaryBackground = dialogColors.i() ? v0_2.o(v0_2.b.c(), 0.2F, 0.0F, 0.0F, 0.0F, 14, null)
                            : v0_2.o(v0_2.b.d(), 0.2F, 0.0F, 0.0F, 0.0F, 14, null);
                    dialogComposer.e(-1758311579);
                    // Using | rather than || runs both composer.N calls on every pass; the handler
                    // is rebuilt when either value differs or composer.f() returns m_2.a.a().
                    boolean primaryChanged = dialogComposer.N(primaryClick) | dialogComposer.N(onDismiss);
                    Object primaryRemembered = dialogComposer.f();
                    if (primaryChanged || primaryRemembered == m_2.a.a()) {
                        primaryRemembered = (a_2) () -> runPrimary(primaryClick, onDismiss);
                        dialogComposer.E(primaryRemembered);
                    }
                    a_2 primaryOnClick = (a_2) primaryRemembered;
                    // Closes the group opened just before the remembered handler.
                    dialogComposer.K();
                    b0.i_2 primaryClickable = b_2.e(primaryWeight, primaryBackground, 0.0F, false, primaryOnClick, 6, null);
                    float buttonPadding = 15;
                    b0.i_2 primaryModifier = l_2.r(androidx.compose.foundation.layout.i_2.g(primaryClickable, T0.h_2.l(buttonPadding)), alignment.d(), false, 2, null);
                    B_2.b(primaryText, primaryModifier, primaryColor, primarySize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, dialogComposer, 3072, 0, 131056);
                    long secondaryColor = dialogColors.g();
                    long secondarySize = w_2.g(16);
                    b0.i_2 secondaryWeight = A_2.a(rowScope, emptyModifier, 1.0F, false, 2, null);
                    long secondaryBackground = dialogColors.b();
                    dialogComposer.e(-1758291674);
                    // Same rebuild rule as the primary handler, keyed on secondaryClick and
                    // onDismiss.
                    boolean secondaryChanged = dialogComposer.N(secondaryClick) | dialogComposer.N(onDismiss);
                    Object secondaryRemembered = dialogComposer.f();
                    if (secondaryChanged || secondaryRemembered == m_2.a.a()) {
                        secondaryRemembered = (a_2) () -> runSecondary(secondaryClick, onDismiss);
                        dialogComposer.E(secondaryRemembered);
                    }
                    a_2 secondaryOnClick = (a_2) secondaryRemembered;
                    dialogComposer.K();
                    B_2.b(secondaryText, l_2.r(androidx.compose.foundation.layout.i_2.g(b_2.e(secondaryWeight, secondaryBackground, 0.0F, false, secondaryOnClick, 6, null), T0.h_2.l(buttonPadding)), alignment.d(), false, 2, null), secondaryColor, secondarySize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, dialogComposer, 3072, 0, 131056);
                    // These eight calls unwind the open groups: first the row's four (K, L for its
                    // p, K, K), then the column's four in the same pattern.
                    dialogComposer.K();
                    dialogComposer.L();
                    dialogComposer.K();
                    dialogComposer.K();
                    dialogComposer.K();
                    dialogComposer.L();
                    dialogComposer.K();
                    dialogComposer.K();
                }

                @Override
                public Object invoke(Object dialogComposer, Object flags) {
                    render((m_2) dialogComposer, ((Number) flags).intValue());
                    return D_2.a;
                }
            }), composer, dirty >> 24 & 14 | 432, 0);
        } else {
            // On a skip, u() is called instead of composing, and the restart lambda below captures
            // the raw parameters.
            composer.u();
        }
        // s() may return null, and then no restart lambda is registered.
        X0_2 restartScope = composer.s();
        if (restartScope != null) {
            // Re-runs this composable with the resolved arguments
            final String descriptionArg = descriptionValue;
            final String primaryLabelArg = primaryLabel;
            final String secondaryLabelArg = secondaryLabel;
            final d_2 colorsArg = colorsValue;
            final lb.q_2 contentArg = contentValue;
            final a_2 primaryActionArg = primaryAction;
            final a_2 secondaryActionArg = secondaryAction;
            restartScope.a((restartComposer, force) -> restartAlertDialog(title, descriptionArg, primaryLabelArg, secondaryLabelArg, colorsArg, contentArg, primaryActionArg, secondaryActionArg, onDismiss, changed, defaultMask, (m_2) restartComposer, (Integer) force));
        }
    }

    /**
     * Has no onDismiss parameter and no dirty tracking: defaults are resolved on every call
     * between composer.e and composer.K, and the dismiss action arrives later as the lambda's
     * argument.
     */
    public static final da.c_2 createAlertDialog(String title, String description, String primaryActionLabel, String secondaryActionLabel, d_2 colors, lb.q_2 content, a_2 onPrimaryAction, a_2 onSecondaryAction, m_2 composer, int changed, int defaultMask) {
        p_2.f(title, "title");
        composer.e(1365699350);
        // Same default rules as AlertDialog: an empty description, the two i_2.a labels and the
        // d_2.g.c colors.
        String descriptionValue = (defaultMask & 2) != 0 ? "" : description;
        String primaryLabel = (defaultMask & 4) != 0 ? i_2.a(h_2.c, composer, 0) : primaryActionLabel;
        String secondaryLabel = (defaultMask & 8) != 0 ? i_2.a(h_2.v, composer, 0) : secondaryActionLabel;
        d_2 colorsValue;
        if ((defaultMask & 16) != 0) {
            colorsValue = d_2.g.c(0L, 0L, 0L, 0L, 0L, 0L, composer, 1572864, 63);
        } else {
            colorsValue = colors;
        }
        lb.q_2 contentValue;
        if ((defaultMask & 32) != 0) {
            // Default body shows the description text
            final d_2 descriptionColors = colorsValue;
            final String descriptionText = descriptionValue;
            // As in AlertDialog, the default body captures the colors and description already
            // resolved above.
            contentValue = c_2.b(composer, -475397242, true, new lb.q_2() {
                public final void render(C.f_2 scope, m_2 contentComposer, int flags) {
                    p_2.f(scope, "<this>");
                    if ((flags & 81) == 16 && contentComposer.q()) {
                        contentComposer.u();
                        return;
                    }
                    long textColor = descriptionColors.f();
                    long textSize = w_2.g(16);
                    b0.i_2 textModifier = androidx.compose.foundation.layout.i_2.i(b0.i_2.a_5, T0.h_2.l(20), 0.0F, 2, null);
                    B_2.b(descriptionText, textModifier, textColor, textSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, contentComposer, 3120, 0, 131056);
                }

                @Override
                public Object m(Object scope, Object contentComposer, Object flags) {
                    render((C.f_2) scope, (m_2) contentComposer, ((Number) flags).intValue());
                    return D_2.a;
                }
            });
        } else {
            contentValue = content;
        }
        a_2 primaryAction = (defaultMask & 64) != 0 ? (() -> noOpTertiary()) : onPrimaryAction;
        a_2 secondaryAction = (defaultMask & 128) != 0 ? (() -> noOpQuaternary()) : onSecondaryAction;
        final String descriptionText = descriptionValue;
        final String primaryText = primaryLabel;
        final String secondaryText = secondaryLabel;
        final d_2 dialogColors = colorsValue;
        final lb.q_2 bodyContent = contentValue;
        final a_2 primaryClick = primaryAction;
        final a_2 secondaryClick = secondaryAction;
        da.c_2 dialog = da.c_2.b.a(c_2.b(composer, 1730186011, true, new lb.q_2() {
            public final void render(a_2 dismiss, m_2 dialogComposer, int flags) {
                p_2.f(dismiss, "it");
                if ((flags & 14) == 0) {
                    // Fills slot 0 for dismiss from dialogComposer.k, 4 if true else 2, when the
                    // caller left that slot empty.
                    flags = (dialogComposer.k(dismiss) ? 4 : 2) | flags;
                }
                // 91 keeps bits 0, 1, 3, 4 and 6; the body is skipped only when that equals 18 and
                // dialogComposer.q() is true.
                if ((flags & 91) == 18 && dialogComposer.q()) {
                    dialogComposer.u();
                    return;
                }
                // flags << 24 & 234881024 moves the dismiss slot into AlertDialog's onDismiss
                // slot, e.g. 4 becomes 67108864. defaultMask is 0 because every argument is
                // already resolved.
                AlertDialogKt.AlertDialog(title, descriptionText, primaryText, secondaryText, dialogColors, bodyContent, primaryClick, secondaryClick, dismiss, dialogComposer, flags << 24 & 234881024, 0);
            }

            @Override
            public Object m(Object dismiss, Object dialogComposer, Object flags) {
                render((a_2) dismiss, (m_2) dialogComposer, ((Number) flags).intValue());
                return D_2.a;
            }
        }), composer, 70);
        // Closes the group opened by composer.e at the start, so it must run after the dialog is
        // built and before the return.
        composer.K();
        return dialog;
    }
}
