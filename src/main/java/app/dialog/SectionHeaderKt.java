/*
 * Draws a full-width column that holds a divider and then a bold-free 16sp section title taken
 * from a string resource, both coloured from an EditorColors palette. SectionHeader turns the
 * caller's change bits into a dirty mask, skips the body when nothing changed, fills in defaults
 * for an omitted modifier or palette, builds the column node, and then registers a restart lambda.
 * On recomposition that lambda re-enters through restartSectionHeader and SectionHeader$lambda$2
 * with the values already resolved.
 */
package app.dialog;

import A0.ComposeUiNode;

import C.Arrangement;
import C.ColumnKt;
import C.ColumnScopeInstance;

import D0.StringResources_androidKt;

import N.DividerKt;
import N.TextKt;

import P.ComposablesKt;
import P.Composer;
import P.CompositionLocalMap;
import P.RecomposeScopeImplKt;
import P.ScopeUpdateScope;
import P.SkippableUpdater;
import P.Updater;

import T0.Dp;
import T0.TextUnitKt;

import Za.Unit;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import b0.Alignment;
import b0.Modifier;

import common.AppStrings;

import lb.Function0;
import lb.Function2;
import lb.Function3;

import mb.Intrinsics;

import ui.EditorColors;

import y0.LayoutKt;
import y0.MeasurePolicy;

public abstract class SectionHeaderKt {
   /**
    * Recomposition entry point for the registered restart lambda; it only forwards to
    * SectionHeader$lambda$2, which re-invokes SectionHeader.
    */
   public static Unit restartSectionHeader(Modifier modifier, EditorColors colors, int changed, int defaults, Composer composer, int flags) {
      return SectionHeader$lambda$2(modifier, colors, changed, defaults, composer, flags);
   }

   /**
    * Bit 1 of defaults marks the modifier as omitted and bit 2 marks the colors as omitted;
    * changed carries the caller's per-parameter state in 3-bit groups above bit 0.
    */
   public static final void SectionHeader(Modifier modifier, EditorColors colors, Composer parentComposer, int changed, int defaults) {
      Composer composer = parentComposer.n(-115957679);
      int modifierDefault = defaults & 1;
      Modifier currentModifier = modifier;
      EditorColors currentColors = colors;
      // Compose change-tracking bits, one group per parameter
      int dirty;
      // The modifier group is bits 1–3 (mask 14). An omitted modifier is marked 6; otherwise, when
      // the caller sent no state, it gets 4 if composer.N reports the value and 2 if not.
      if (modifierDefault != 0) {
         dirty = changed | 6;
      } else if ((changed & 14) == 0) {
         dirty = changed | (composer.N(modifier) ? 4 : 2);
      } else {
         dirty = changed;
      }

      // The colors group is bits 4–6 (mask 112): 32 if supplied and composer.N is true, else 16.
      if ((changed & 112) == 0) {
         dirty |= (defaults & 2) == 0 && composer.N(colors) ? 32 : 16;
      }

      // Mask 91 keeps bit 0 plus the two meaningful bits of each group. The result equals 18 only
      // when the modifier group is 2, the colors group is 16 and bit 0 is clear. The body is then
      // skipped if composer.q() also allows it.
      if ((dirty & 91) == 18 && composer.q()) {
         composer.u();
      } else {
         composer.m();
         // Defaults are filled in only on a pass without bit 0 set or when composer.z() is true;
         // otherwise composer.u() keeps the incoming values.
         if ((changed & 1) != 0 && !composer.z()) {
            composer.u();
         } else {
            if (modifierDefault != 0) {
               currentModifier = Modifier.Companion;
            }

            if ((defaults & 2) != 0) {
               currentColors = EditorColors.Companion.defaultColors(0L, 0L, 0L, 0L, 0L, 0L, composer, 1572864, 63);
            }
         }

         composer.M();
         // Fills the column to the full width and stacks its children top to bottom with start
         // alignment.
         Modifier columnModifier = SizeKt.c(currentModifier, 0.0F, 1, null);
         Arrangement.HorizontalOrVertical arrangement = Arrangement.INSTANCE.a();
         Alignment.Horizontal alignment = Alignment.Companion.f();
         composer.e(-483455358);
         MeasurePolicy measurePolicy = ColumnKt.a(arrangement, alignment, composer, 54);
         composer.e(-1323940314);
         int keyHash = ComposablesKt.a(composer, 0);
         CompositionLocalMap localMap = composer.y();
         ComposeUiNode.Companion node = ComposeUiNode.Companion;
         Function0 factory = node.a();
         Function3 materializer = LayoutKt.a(columnModifier);
         if (composer.r() == null) {
            ComposablesKt.c();
         }

         composer.p();
         if (composer.l()) {
            composer.B(factory);
         } else {
            composer.A();
         }

         Composer updater = Updater.a(composer);
         Updater.b(updater, measurePolicy, node.c());
         Updater.b(updater, localMap, node.e());
         Function2 setKeyHash = node.b();
         // The key hash is written only when the node is new or the stored value differs, which
         // avoids a redundant write on every recomposition.
         if (updater.l() || !Intrinsics.a(updater.f(), keyHash)) {
            updater.E(keyHash);
            updater.c(keyHash, setKeyHash);
         }

         materializer.m(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
         composer.e(2058660585);
         ColumnScopeInstance columnScope = ColumnScopeInstance.INSTANCE;
         DividerKt.a(null, currentColors.getDivider(), 0.0F, 0L, 0, composer, 0, 29);
         String title = StringResources_androidKt.a(AppStrings.SECTION_TITLE, composer, 0);
         long titleColor = currentColors.getTextPrimary();
         long fontSize = TextUnitKt.g(16);
         Modifier.Companion modifierCompanion = Modifier.Companion;
         float padding = 20;
         float start = Dp.l(padding);
         float end = Dp.l(padding);
         // The title gets 20dp start, top and end padding and no bottom padding, so it sits 20dp
         // below the divider.
         TextKt.b(title, PaddingKt.k(modifierCompanion, start, Dp.l(padding), end, 0.0F, 8, null), titleColor, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131056);
         composer.K();
         composer.L();
         composer.K();
         composer.K();
      }

      // Captures the resolved modifier and colors so that a later restart reuses them instead of
      // recomputing defaults from scratch.
      ScopeUpdateScope scope = composer.s();
      if (scope != null) {
         Modifier finalModifier = currentModifier;
         EditorColors finalColors = currentColors;
         scope.a((nextComposer, flags) -> restartSectionHeader(finalModifier, finalColors, changed, defaults, (Composer) nextComposer, (Integer) flags));
      }

   }

   private static final Unit SectionHeader$lambda$2(Modifier $modifier, EditorColors $colors, int $$changed, int $$default, Composer composer, int flags) {
      // Sets bit 0 of the original change flags before re-entering SectionHeader, marking the call
      // as a forced restart.
      SectionHeader($modifier, $colors, composer, RecomposeScopeImplKt.a($$changed | 1), $$default);
      return Unit.INSTANCE;
   }
}
