/*
 * Builds the state of a bottom tip that offers a rename, through BottomTip.buildBottomTipState.
 * The title and action text come from string resources. A content block shows a message and, when
 * tip is non-null, two labelled rows, each built from an old value, the separator icon and a new
 * value shown in the highlight color. The confirm action is a remembered lambda that calls
 * confirmRename, which passes tip to onRename. The $changed and $default bit masks decide whether
 * default colors are used and whether the confirm lambda is rebuilt.
 */
package app.dialog;

import A0.g_2;

import C.A_2;
import C.b_2;
import C.y_2;

import D0.i_2;

import N.B_2;

import P.E1_2;
import P.Z0_2;
import P.j_2;
import P.m_2;

import S0.t_2;

import T0.w_2;

import X.a_2;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import app.R;
import app.editor.EditorColors;
import app.editor.RenameInfo;
import app.dialog.BottomTipState;

import lb.l_2;

import mb.p_2;

import y0.D_2;

public abstract class RenameTip {
    public static final BottomTipState renameTipState(final RenameInfo tip,
                                                      final l_2 onRename,
                                                      final EditorColors colors,
                                                      m_2 it,
                                                      int $changed,
                                                      int $default) {
        p_2.f(onRename, "onRename");
        it.e(-815934023);

        EditorColors colors2;
        // Bit 4 of $default selects EditorColors defaultColors and ignores the colors argument.
        // For example, $default = 4 gives the defaults, while $default = 0 keeps the caller's
        // colors.
        if (($default & 4) != 0) {
            colors2 = EditorColors.Companion.defaultColors(0L, 0L, 0L, 0L, 0L, 0L, it, 1572864, 63);
        } else {
            colors2 = colors;
        }

        // Both strings are resolved here, outside the content block, and are later passed as the
        // tip's title and action.
        String title = i_2.a(R.string.rename_tip_title, it, 0);
        String action = i_2.a(R.string.rename_tip_action, it, 0);
        // colors2 is assigned in two branches, so it is not effectively final. Copying it into the
        // final tipColors lets the anonymous content class capture it.
        final EditorColors tipColors = colors2;
        a_2 content = X.c_2.b(it, 202516874, true, new lb.q_2() {
            public final void content(C.f_2 $this$buildBottomTipState, m_2 it, int changed) {
                p_2.f($this$buildBottomTipState, "$this$buildBottomTipState");
                // The whole body is skipped, with u() called instead, only when the masked flags
                // equal 16 and q() is true. For example, changed = 16 gives 16 & 0x51 = 16, so q()
                // decides; changed = 17 gives 17, so the body always runs.
                if ((changed & 0x51) == 16 && it.q()) {
                    it.u();
                    return;
                }
                String message = i_2.a(R.string.rename_tip_message, it, 0);
                long textColor = tipColors.getTextColor();
                long fontSize = w_2.g(16);
                b0.i_2.a_2 modifier = b0.i_2.a_5;
                float horizontalPadding = 20;
                B_2.b(message, PaddingKt.i(modifier, T0.h_2.l(horizontalPadding), 0.0F, 2, null), textColor, fontSize, null, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 3120, 0, 131056);
                RenameInfo info = tip;
                // With a null tip only the message is shown and both labels and rows are skipped.
                // The confirm lambda still exists, but confirmRename then does nothing.
                if (info == null) {
                    return;
                }
                EditorColors rowColors = tipColors;
                float firstStart = T0.h_2.l(horizontalPadding);
                float firstEnd = T0.h_2.l(horizontalPadding);
                float smallPadding = 10;
                b0.i_2 firstLabelModifier = PaddingKt.k(modifier, firstStart, T0.h_2.l(smallPadding), firstEnd, 0.0F, 8, null);
                // Labels use the label color at w_2.g(12), smaller than the w_2.g(16) used for the
                // message and for the values.
                B_2.b(i_2.a(R.string.rename_tip_first_label, it, 0), firstLabelModifier, rowColors.getLabelColor(), w_2.g(12), null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, it, 3072, 0, 131056);

                // First row: old value, separator icon, new value.
                b0.i_2 firstRowModifier = PaddingKt.i(SizeKt.e(modifier,
                        0.0F, 1, null), T0.h_2.l(horizontalPadding), 0.0F, 2, null);
                b0.c_2.a_2 alignment = b0.c_2.a;
                b0.c_2.c_3 firstVerticalAlignment = alignment.h();
                // Each row opens with e(693286680), then e(-1323940314), and after its setup
                // e(2058660585). The K(), L(), K(), K() sequence after its three children follows
                // these calls, and the second row repeats the same sequence.
                it.e(693286680);
                b_2 arrangement = b_2.a;
                D_2 firstRowPolicy = y_2.b(arrangement.b(), firstVerticalAlignment, it, 48);
                it.e(-1323940314);
                int firstKeyHash = j_2.a(it, 0);
                P.y_2 firstLocals = it.y();
                g_2.a_2 node = g_2.a_5;
                lb.a_2 firstFactory = node.a();
                lb.q_2 firstSkippable = y0.w_2.a(firstRowModifier);
                if (it.r() == null) {
                    j_2.c();
                }
                it.p();
                if (it.l()) {
                    it.B(firstFactory);
                } else {
                    it.A();
                }
                m_2 firstUpdater = E1_2.a(it);
                E1_2.b(firstUpdater, firstRowPolicy, node.c());
                E1_2.b(firstUpdater, firstLocals, node.e());
                lb.p_2 firstSetKeyHash = node.b();
                if (firstUpdater.l() || !p_2.a(firstUpdater.f(), firstKeyHash)) {
                    firstUpdater.E(firstKeyHash);
                    firstUpdater.c(firstKeyHash, firstSetKeyHash);
                }
                firstSkippable.m(Z0_2.a(Z0_2.b(it)), it, 0);
                it.e(2058660585);
                C.B_2 rowScope = C.B_2.a;
                b0.i_2 firstOldModifier = SizeKt.r(A_2.a(rowScope, modifier, 1.0F, false, 2, null), alignment.d(),
                        false, 2, null);
                // The old value uses the plain text color and the new value uses
                // getHighlightColor. Apart from these colors and their text, the two value calls
                // pass the same arguments.
                String firstOld = info.getFirstOld();
                long firstOldColor = rowColors.getTextColor();
                long firstOldSize = w_2.g(16);
                t_2.a_2 overflow = t_2.a;
                B_2.b(firstOld, firstOldModifier, firstOldColor, firstOldSize, null, null, null, 0L, null, null, 0L, overflow.b(), false, 1, 0, null, null, it, 3072,
                        3120, 120816);
                b0.i_2 firstIconModifier = PaddingKt.i(modifier, T0.h_2.l(smallPadding), 0.0F, 2, null);
                int separatorIcon = R.drawable.ic_rename_separator;
                // The same separatorIcon resource serves both rows and is tinted with the text
                // color.
                N.g_2.a(D0.e_2.c(separatorIcon, it, 0), null, firstIconModifier, rowColors.getTextColor(), it, 440, 0);
                b0.i_2 firstNewModifier = SizeKt.r(A_2.a(rowScope, modifier, 1.0F, false, 2, null), alignment.d(),
                        false, 2, null);
                B_2.b(info.getFirstNew(), firstNewModifier, rowColors.getHighlightColor(), w_2.g(16), null, null, null, 0L, null, null, 0L, overflow.b(), false, 1, 0, null,
                        null, it, 3072, 3120, 120816);
                it.K();
                it.L();
                it.K();
                it.K();

                // The second label and row reuse modifier, alignment, arrangement, node, rowScope,
                // overflow and separatorIcon from the first row. They differ only in the label
                // string and the RenameInfo getters they read.
                float secondStart = T0.h_2.l(horizontalPadding);
                float secondEnd = T0.h_2.l(horizontalPadding);
                b0.i_2 secondLabelModifier = PaddingKt.k(modifier, secondStart, T0.h_2.l(smallPadding), secondEnd, 0.0F, 8, null);
                B_2.b(i_2.a(R.string.rename_tip_second_label, it, 0), secondLabelModifier, rowColors.getLabelColor(), w_2.g(12), null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, it, 3072, 0, 131056);

                // Second row: old value, separator icon, new value.
                b0.i_2 secondRowModifier = PaddingKt.i(SizeKt.e(modifier,
                        0.0F, 1, null), T0.h_2.l(horizontalPadding), 0.0F, 2, null);
                b0.c_2.c_3 secondVerticalAlignment = alignment.h();
                it.e(693286680);
                D_2 secondRowPolicy = y_2.b(arrangement.b(), secondVerticalAlignment, it, 48);
                it.e(-1323940314);
                int secondKeyHash = j_2.a(it, 0);
                P.y_2 secondLocals = it.y();
                lb.a_2 secondFactory = node.a();
                lb.q_2 secondSkippable = y0.w_2.a(secondRowModifier);
                if (it.r() == null) {
                    j_2.c();
                }
                it.p();
                if (it.l()) {
                    it.B(secondFactory);
                } else {
                    it.A();
                }
                m_2 secondUpdater = E1_2.a(it);
                E1_2.b(secondUpdater, secondRowPolicy, node.c());
                E1_2.b(secondUpdater, secondLocals, node.e());
                lb.p_2 secondSetKeyHash = node.b();
                if (secondUpdater.l() || !p_2.a(secondUpdater.f(), secondKeyHash)) {
                    secondUpdater.E(secondKeyHash);
                    secondUpdater.c(secondKeyHash, secondSetKeyHash);
                }
                secondSkippable.m(Z0_2.a(Z0_2.b(it)), it, 0);
                it.e(2058660585);
                b0.i_2 secondOldModifier = SizeKt.r(A_2.a(rowScope, modifier, 1.0F, false, 2, null), alignment.d(),
                        false, 2, null);
                B_2.b(info.getSecondOld(), secondOldModifier, rowColors.getTextColor(), w_2.g(16), null, null, null, 0L, null, null, 0L, overflow.b(), false, 1, 0, null,
                        null, it, 3072, 3120, 120816);
                b0.i_2 secondIconModifier = PaddingKt.i(modifier, T0.h_2.l(smallPadding), 0.0F, 2, null);
                N.g_2.a(D0.e_2.c(separatorIcon, it, 0), null, secondIconModifier, rowColors.getTextColor(), it, 440, 0);
                b0.i_2 secondNewModifier = SizeKt.r(A_2.a(rowScope, modifier, 1.0F, false, 2, null), alignment.d(),
                        false, 2, null);
                B_2.b(info.getSecondNew(), secondNewModifier, rowColors.getHighlightColor(), w_2.g(16), null, null, null, 0L, null, null, 0L, overflow.b(), false, 1, 0, null,
                        null, it, 3072, 3120, 120816);
                it.K();
                it.L();
                it.K();
                it.K();
                Za.D_2 unit = Za.D_2.a;
            }

            @Override
            public Object m(Object scope, Object composer, Object changed) {
                content((C.f_2) scope, (m_2) composer, ((Number) changed).intValue());
                return Za.D_2.a;
            }
        });

        // The confirm callback is recreated when tip or onRename changed.
        it.e(-1262934555);
        // For tip, ($changed & 0xe) ^ 6 is compared with 4. Low bits 0 give 6, which is above 4,
        // so N(tip) is asked. Bits 4 give 2, which skips N, but (4 & 6) == 4 marks the input
        // invalid. Bits 2 give 4, which skips N and stays valid. onRename follows the same pattern
        // with 0x70, 0x30 and 32; for example, bits 0x20 give 0x10, and then (0x20 & 0x30) == 32
        // marks it invalid.
        int invalid = (($changed & 0xe ^ 6) > 4 && it.N(tip) || ($changed & 6) == 4 ? 1 : 0)
                | (($changed & 0x70 ^ 0x30) > 32 && it.N(onRename) || ($changed & 0x30) == 32 ? 1 : 0);
        Object remembered = it.f();
        // Otherwise the object read from f() is reused as onConfirm, and it keeps the tip and
        // onRename captured when it was built.
        if (invalid != 0 || remembered == m_2.a.a()) {
            remembered = (lb.a_2) () -> confirmRename(tip, onRename);
            it.E(remembered);
        }
        lb.a_2 onConfirm = (lb.a_2) remembered;
        it.K();
        // The flags take bits 0x380 of $changed, the three bits above those checked for tip (0xe)
        // and onRename (0x70), and shift them by 6 into 0xe000, then OR in 0x30000. For example,
        // $changed = 0x100 becomes 0x4000, so 0x34000 is passed.
        BottomTipState _bottomTipState = BottomTip.buildBottomTipState(title, null, null, action, colors2, content, null, onConfirm, it, 0xe000 & $changed << 6 | 0x30000, 70);
        it.K();
        return _bottomTipState;
    }

    /**
     * Calls onRename with tip only when tip is non-null, so confirming a tip without rename info
     * has no effect. The method always returns Za.D_2.a.
     */
    private static final Za.D_2 confirmRename(RenameInfo tip, l_2 onRename) {
        p_2.f(onRename, "$onRename");
        if (tip != null) {
            onRename.r(tip);
        }
        return Za.D_2.a;
    }
}
