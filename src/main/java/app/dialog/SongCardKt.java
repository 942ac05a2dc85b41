/*
 * Renders a song panel as a full-width column: an optional image, an optional caption string
 * resource and three tappable rows for share, play and download. SongCard builds per-parameter
 * dirty bits, skips when all seven parameters are unchanged, and resolves defaults for the omitted
 * modifier, icon, caption and palette. It then creates the menu items, whose click lambdas capture
 * the Android Context from a composition local together with the song's data. Each lambda calls
 * into SongActions. A restart lambda is registered at the end so recomposition re-enters with the
 * resolved values.
 */
package app.dialog;

import A0.ComposeUiNode;

import C.Arrangement;
import C.ColumnKt;
import C.ColumnScopeInstance;
import C.RowKt;
import C.RowScopeInstance;

import D0.PainterResources_androidKt;
import D0.StringResources_androidKt;

import E.RoundedCornerShapeKt;

import N.IconKt;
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

import ab.CollectionsKt;

import android.content.Context;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import b0.Alignment;
import b0.Modifier;

import common.AppIcons;
import common.AppStrings;
import common.SongActions;

import f0.ClipKt;

import i0.Color;

import lb.Function0;
import lb.Function2;
import lb.Function3;

import mb.Intrinsics;

import ui.EditorColors;
import ui.MenuItem;

import y.ImageKt;

import y0.LayoutKt;
import y0.MeasurePolicy;

public abstract class SongCardKt {
   /**
    * Recomposition entry point; it forwards every captured argument to SongCard$lambda$11
    * unchanged.
    */
   public static Unit restartSongCard(Modifier modifier, long songId, String songName, String artistName, Integer iconRes, Integer textRes, EditorColors colors, int changed, int defaults, Composer composer, int flags) {
      return SongCard$lambda$11(modifier, songId, songName, artistName, iconRes, textRes, colors, changed, defaults, composer, flags);
   }

   /**
    * songName and artistName are not drawn; they reach only the share action. iconRes and textRes
    * are resource ids, and either may be null to omit that element.
    */
   public static final void SongCard(Modifier modifier, long songId, String songName, String artistName, Integer iconRes, Integer textRes, EditorColors colors, Composer parentComposer, int changed, int defaults) {
      int dirty = changed;
      // The name checks run before any composer group opens, so a null name fails before any
      // composition state is touched.
      Intrinsics.f(songName, "songName");
      Intrinsics.f(artistName, "artistName");
      Composer composer = parentComposer.n(-57431753);
      int modifierDefault = defaults & 1;
      Modifier currentModifier = modifier;
      Integer icon = iconRes;
      Integer text = textRes;
      EditorColors currentColors = colors;
      // Compose change-tracking bits, one group per parameter
      if (modifierDefault != 0) {
         dirty = changed | 6;
      } else if ((changed & 14) == 0) {
         dirty = changed | (composer.N(modifier) ? 4 : 2);
      }

      // songId, songName and artistName have no fallback values. Their defaults bits (2, 4, 8)
      // only set the full markers 48, 384 and 3072 in their change groups.
      if ((defaults & 2) != 0) {
         dirty |= 48;
      } else if ((changed & 112) == 0) {
         dirty |= composer.i(songId) ? 32 : 16;
      }

      if ((defaults & 4) != 0) {
         dirty |= 384;
      } else if ((changed & 896) == 0) {
         dirty |= composer.N(songName) ? 256 : 128;
      }

      if ((defaults & 8) != 0) {
         dirty |= 3072;
      } else if ((changed & 7168) == 0) {
         dirty |= composer.N(artistName) ? 2048 : 1024;
      }

      // icon, caption and colors occupy groups at masks 57344, 458752 and 3670016. Each takes its
      // higher marker only if it was not defaulted and composer.N returns true.
      if ((changed & 57344) == 0) {
         dirty |= (defaults & 16) == 0 && composer.N(iconRes) ? 16384 : 8192;
      }

      if ((changed & 458752) == 0) {
         dirty |= (defaults & 32) == 0 && composer.N(textRes) ? 131072 : 65536;
      }

      if ((changed & 3670016) == 0) {
         dirty |= (defaults & 64) == 0 && composer.N(colors) ? 1048576 : 524288;
      }

      // 599186 is the sum of the low marker of all seven groups: 2+16+128+1024+8192+65536+524288.
      // The body is therefore skipped only when every parameter carries that marker, bit 0 is
      // clear and composer.q() agrees.
      if ((dirty & 2995931) == 599186 && composer.q()) {
         composer.u();
      } else {
         composer.m();
         // An omitted icon becomes AppIcons.ICON_DEFAULT, an omitted caption becomes
         // AppStrings.NO_ARTIST and omitted colors come from defaultColors. A null passed
         // explicitly stays null and hides that element.
         if ((changed & 1) == 0 || composer.z()) {
            if (modifierDefault != 0) {
               currentModifier = Modifier.Companion;
            }

            if ((defaults & 16) != 0) {
               icon = AppIcons.ICON_DEFAULT;
            }

            if ((defaults & 32) != 0) {
               text = AppStrings.NO_ARTIST;
            }

            if ((defaults & 64) != 0) {
               currentColors = EditorColors.Companion.defaultColors(0L, 0L, 0L, 0L, 0L, 0L, composer, 1572864, 63);
            }
         } else {
            composer.u();
         }

         composer.M();
         // The three items are rebuilt on every executed pass, so each click lambda holds the
         // current context, songId and names. The order share, play, download fixes the row order.
         MenuItem[] items = new MenuItem[3];
         // The Context is read from the composition local inside the composable because the click
         // lambdas run outside composition and cannot read it themselves.
         Context context = (Context) composer.w(AndroidCompositionLocals_androidKt.g());
         MenuItem.Companion companion = MenuItem.Companion;
         items[0] = MenuItem.Companion.share$default(companion, 0, 0, () -> SongCard$lambda$5$lambda$0(context, songId, songName, artistName), 3, null);
         items[1] = MenuItem.Companion.play$default(companion, 0, 0, () -> SongCard$lambda$5$lambda$1(context, songId), 3, null);
         // The resolved palette is copied into a separate local so that the download lambda
         // captures the value in effect for this pass.
         EditorColors menuColors = currentColors;
         items[2] = MenuItem.Companion.download$default(companion, 0, 0, () -> SongCard$lambda$5$lambda$2(context, songId, menuColors), 3, null);
         Iterable menuItems = CollectionsKt.o(items);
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
         if (updater.l() || !Intrinsics.a(updater.f(), keyHash)) {
            updater.E(keyHash);
            updater.c(keyHash, setKeyHash);
         }

         materializer.m(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
         composer.e(2058660585);
         ColumnScopeInstance columnScope = ColumnScopeInstance.INSTANCE;
         composer.e(-1621302212);
         // The image uses no content description and default sizing, so it takes its painter's
         // intrinsic size.
         if (icon != null) {
            ImageKt.a(PainterResources_androidKt.c(icon.intValue(), composer, 0), null, null, null, null, 0.0F, null, composer, 56, 124);
            Unit result = Unit.INSTANCE;
         }

         composer.K();
         composer.e(-1621297100);
         // The caption is drawn in the secondary text colour at 16sp, padded 20dp and 15dp.
         if (text != null) {
            String textValue = StringResources_androidKt.a(text.intValue(), composer, 0);
            long textColor = currentColors.getTextSecondary();
            long fontSize = TextUnitKt.g(16);
            TextKt.b(textValue, PaddingKt.h(Modifier.Companion, Dp.l(20), Dp.l(15)), textColor, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056);
            Unit result = Unit.INSTANCE;
         }

         composer.K();
         composer.e(-1621287328);
         // Each item becomes its own row node, so the column holds up to two optional children
         // followed by one row per menu item.
         for (MenuItem item : (Iterable<MenuItem>) menuItems) {
            Modifier.Companion modifierCompanion = Modifier.Companion;
            float spacing = 15;
            // Rounded, tinted, clickable row of fixed width
            Modifier rowModifier = PaddingKt.i(ClickableKt.c(BackgroundKt.b(ClipKt.a(SizeKt.n(PaddingKt.k(modifierCompanion, 0.0F, Dp.l(spacing), 0.0F, 0.0F, 13, null), Dp.l(250)), RoundedCornerShapeKt.c(Dp.l(50))), currentColors.isDark() ? Color.o(Color.Companion.c(), 0.3F, 0.0F, 0.0F, 0.0F, 14, null) : Color.o(Color.Companion.d(), 0.3F, 0.0F, 0.0F, 0.0F, 14, null), null, 2, null), false, null, null, item.getOnClick(), 7, null), 0.0F, Dp.l(spacing), 1, null);
            Alignment.Vertical verticalAlignment = Alignment.Companion.h();
            Arrangement.HorizontalOrVertical rowArrangement = Arrangement.INSTANCE.a();
            composer.e(693286680);
            MeasurePolicy rowPolicy = RowKt.b(rowArrangement, verticalAlignment, composer, 54);
            composer.e(-1323940314);
            int rowKeyHash = ComposablesKt.a(composer, 0);
            CompositionLocalMap rowLocalMap = composer.y();
            ComposeUiNode.Companion rowNode = ComposeUiNode.Companion;
            Function0 rowFactory = rowNode.a();
            Function3 rowMaterializer = LayoutKt.a(rowModifier);
            if (composer.r() == null) {
               ComposablesKt.c();
            }

            composer.p();
            if (composer.l()) {
               composer.B(rowFactory);
            } else {
               composer.A();
            }

            Composer rowUpdater = Updater.a(composer);
            Updater.b(rowUpdater, rowPolicy, rowNode.c());
            Updater.b(rowUpdater, rowLocalMap, rowNode.e());
            Function2 rowSetKeyHash = rowNode.b();
            // As in the outer column, the row's key hash is rewritten only for a new node or when
            // the stored value differs.
            if (rowUpdater.l() || !Intrinsics.a(rowUpdater.f(), rowKeyHash)) {
               rowUpdater.E(rowKeyHash);
               rowUpdater.c(rowKeyHash, rowSetKeyHash);
            }

            rowMaterializer.m(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
            composer.e(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // The item's icon and label both use the primary text colour, and the label is offset
            // 15dp from the icon.
            IconKt.a(PainterResources_androidKt.c(item.getIcon(), composer, 0), null, null, currentColors.getTextPrimary(), composer, 56, 4);
            String label = StringResources_androidKt.a(item.getLabel(), composer, 0);
            long labelColor = currentColors.getTextPrimary();
            long labelSize = TextUnitKt.g(16);
            TextKt.b(label, PaddingKt.k(modifierCompanion, Dp.l(spacing), 0.0F, 0.0F, 0.0F, 14, null), labelColor, labelSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056);
            composer.K();
            composer.L();
            composer.K();
            composer.K();
         }

         composer.K();
         composer.K();
         composer.L();
         composer.K();
         composer.K();
      }

      // Registers the restart with the resolved icon, caption and colors, so defaults already
      // applied are not recomputed on re-entry.
      ScopeUpdateScope scope = composer.s();
      if (scope != null) {
         Modifier finalModifier = currentModifier;
         Integer finalIcon = icon;
         Integer finalText = text;
         EditorColors finalColors = currentColors;
         scope.a((nextComposer, flags) -> restartSongCard(finalModifier, songId, songName, artistName, finalIcon, finalText, finalColors, changed, defaults, (Composer) nextComposer, (Integer) flags));
      }

   }

   /**
    * Share handler: passes the song id and both names to SongActions.shareSongInfo.
    */
   private static final Unit SongCard$lambda$5$lambda$0(Context $context, long $songId, String $songName, String $artistName) {
      Intrinsics.f($context, "$context");
      Intrinsics.f($songName, "$songName");
      Intrinsics.f($artistName, "$artistName");
      SongActions.shareSongInfo($context, $songId, $songName, $artistName);
      return Unit.INSTANCE;
   }

   /**
    * Play handler: needs only the context and song id.
    */
   private static final Unit SongCard$lambda$5$lambda$1(Context $context, long $songId) {
      Intrinsics.f($context, "$context");
      SongActions.playSong($context, $songId);
      return Unit.INSTANCE;
   }

   /**
    * Download handler: also receives the palette captured when the menu was built.
    */
   private static final Unit SongCard$lambda$5$lambda$2(Context $context, long $songId, EditorColors $colors) {
      Intrinsics.f($context, "$context");
      SongActions.downloadSong($context, $songId, $colors);
      return Unit.INSTANCE;
   }

   private static final Unit SongCard$lambda$11(Modifier $modifier, long $songId, String $songName, String $artistName, Integer $iconRes, Integer $textRes, EditorColors $colors, int $$changed, int $$default, Composer composer, int flags) {
      Intrinsics.f($songName, "$songName");
      Intrinsics.f($artistName, "$artistName");
      // Bit 0 is set on the original change flags before SongCard is re-entered for recomposition.
      SongCard($modifier, $songId, $songName, $artistName, $iconRes, $textRes, $colors, composer, RecomposeScopeImplKt.a($$changed | 1), $$default);
      return Unit.INSTANCE;
   }
}
