/*
 * Shows the details of one faction reputation. It paints the faction title, a reputation bar split
 * into tier segments, the effects of one tier and an actions header into a cached off-screen
 * image, which _draw then copies at the element's position. Every redraw clears childItems and
 * re-adds the interactive children at absolute screen coordinates: transparent tier buttons,
 * effect tooltip areas and a ReputationActions list. selectReputation resets the shown tier to the
 * faction's current tier, and clicking a tier segment shows that tier instead. Heights measured
 * while drawing (contentHeight, tierEffectsHeight) only take effect in the next pass, so refresh
 * always draws twice.
 */
package dot.gui.reputation;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.reputation.ReputationEffect;
import dot.data.reputation.ReputationEffectDisplayType;
import dot.data.reputation.ReputationTier;
import dot.data.reputation.ReputationZone;
import dot.deployment.localization.JavaScanner;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.SimpleToolTip;
import dot.gui.controls.textcontrol.TooltipAreaControl;
import dot.services.reputation.FactionReputation;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ReputationPaneReputationDetails extends UxConcreteElement
{

  private final ReputationPaneContents reputationPane;
  private final GameContextService service;
  /**
   * Off-screen rendering from the last redraw; _draw only copies it, so any state change must go
   * through refresh to become visible.
   */
  private BufferedImage panelImage;
  /**
   * The reputation being shown; null until selectReputation, and while null redraw paints only a
   * placeholder message.
   */
  private FactionReputation selectedItem;
  /**
   * Image height for the next redraw, set to the bottom of the drawn content at the end of a full
   * pass; passes that return early leave it unchanged. Starts at 100 scaled pixels.
   */
  private int contentHeight;
  /**
   * Tier whose details are listed and outlined on the bar; after a tier segment is clicked it can
   * differ from the faction's current tier.
   */
  private ReputationTier tier;
  /**
   * Height of the tier-effects background box as measured by the previous pass; drawTierEffects
   * fills with this value before it knows the new height.
   */
  private int tierEffectsHeight;

  public ReputationPaneReputationDetails(Rectangle shape, GameContextService service,
      ReputationPaneContents reputationPane)
  {
    // Calls refresh at once, so with no selection the panel starts as the placeholder text.
    super(shape.x, shape.y, shape.width, shape.height);
    this.service = service;
    this.selectedItem = null;
    this.reputationPane = reputationPane;
    this.contentHeight = Utils.uiScale(100);
    refresh();
  }

  public FactionReputation selectedItem()
  {
    return selectedItem;
  }

  @SuppressWarnings("null")
  public void selectReputation(FactionReputation item)
  {
    // The tier reset must come before refresh, so a tier clicked for the previous faction is not
    // carried over.
    selectedItem = item;
    setDefaultTier();
    refresh();
  }

  @SuppressWarnings("null")
  private void setDefaultTier()
  {
    var reputationService = service.reputationService;
    // With nothing selected the tier keeps its previous value; otherwise the reputation service
    // supplies the faction's current tier.
    if (selectedItem == null)
    {
      return;
    }
    tier = reputationService.getReputationTier(selectedItem.factionId);
  }

  // Drawn twice so the image is sized by the content height measured in the first pass
  @SuppressWarnings("null")
  private void refresh()
  {
    // The first pass also measures tierEffectsHeight, so the effects background in the second pass
    // matches the text drawn over it.
    redraw();
    redraw();
  }

  @SuppressWarnings("null")
  private void redraw()
  {
    // Children are rebuilt on every pass; without the clear, each refresh would stack duplicate
    // buttons and tooltips.
    this.childItems.clear();

    // The height comes from the previous pass, so content that grew since then is clipped until
    // the next pass.
    BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, contentHeight,
        BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g = image.createGraphics();
    GraphicsUtility.setRenderingTips(g);

    int contentAreaPadding = DefinedUIConstants.getScaledContentAreaPadding();
    DefinedUIConstants.getScaledContentAreaSmallPadding();

    // yAt tracks the current text baseline and moves down as each section is drawn.
    int yAt = contentAreaPadding + Utils.uiScale(10);
    int xAt = contentAreaPadding;

    if (selectedItem == null)
    {
      g.setColor(Color.white);
      g.setFont(Utils.uiScale(DefinedFonts.Text16));
      g.drawString(GameContextService.L("No item selected"), xAt, yAt);
      g.dispose();
      this.panelImage = image;
      return;
    }

    FactionReputation reputation = selectedItem;
    // The faction lookup can fail; the id is then shown in an error line instead of the details.
    Faction matching = FactionBank.instance.getSafe(reputation.factionId);
    if (matching == null)
    {
      g.setColor(DefinedColors.ErrorText);
      g.setFont(Utils.uiScale(DefinedFonts.Text16));
      g.drawString(GameContextService.L("Failed to find faction %1$s", reputation.factionId), xAt,
          yAt);
      g.dispose();
      this.panelImage = image;
      return;
    }
    // Title
    {
      String name = GameContextService.L(matching.nameText);
      yAt += 8;
      GraphicsUtility.drawShadowText(g, name, xAt, yAt, Color.WHITE,
          Utils.uiScale(DefinedFonts.PaneTitle));
      yAt += Utils.uiScale(14);
    }
    ReputationZone reputationZone = matching.getReputationZone();
    // Without a reputation zone there is no bar and no tiers, so only the title is kept and
    // contentHeight is not updated.
    if (reputationZone == null)
    {
      g.dispose();
      this.panelImage = image;
      return;
    }

    g.setFont(Utils.uiScale(DefinedFonts.Text16));
    g.setColor(Color.WHITE);

    // Draw reputation bar
    yAt = drawReputationBar(g, xAt, yAt, reputation, reputationZone);

    // Display tier effects
    yAt += Utils.uiScale(20);
    // If no tier is set, the effects box is skipped and the actions follow the bar directly.
    if (tier != null)
    {
      yAt = drawTierEffects(g, xAt, yAt, tier, reputationZone);
    }

    // Draw the header
    if (reputation.reputationActions.size() > 0)
    {
      yAt += Utils.uiScale(8);
      g.setFont(Utils.uiScale(DefinedFonts.Text16));
      g.setColor(Color.WHITE);
      String s = GameContextService.L("Actions");
      yAt += 21;
      g.drawString(s, xAt, yAt);

      // Display the reputation actions
      yAt += Utils.uiScale(8);
      // The actions list is a child control, not part of the image; it takes the pane height left
      // below the header, offset by shape.x and shape.y into screen coordinates.
      ReputationActions reputationActions = new ReputationActions(reputation,
          shape.x + xAt,
          shape.y + yAt,
          shape.width - xAt * 2,
          shape.height - yAt - contentAreaPadding);
      childItems.add(reputationActions);
    }

    contentHeight = yAt + Utils.uiScale(10);

    g.dispose();
    this.panelImage = image;
  }

  /**
   * Paints the bar, registers one click button per tier and returns the y below the bar and the
   * arrow. The fill is reputation/maxReputation of the bar width: with reputation 30, max 100 and
   * a 400-pixel bar, fillPixel is 120.
   */
  @SuppressWarnings("null")
  private int drawReputationBar(Graphics2D g, int xAt, int yAt, FactionReputation reputation,
      ReputationZone reputationZone)
  {
    var reputationService = service.reputationService;

    // Draw the bar
    int barWidth = shape.width - xAt * 2;
    int barHeight = Utils.uiScale(34);
    double fillPercent = ((double) reputation.reputation / (double) reputationZone.maxReputation);
    int fillPixel = (int) Math.round(fillPercent * barWidth);

    // Steps inside the one-pixel black frame drawn next, which is two pixels larger than the bar
    // in each dimension.
    xAt++;
    yAt++;
    g.setColor(Color.black);
    g.fillRect(xAt - 1, yAt - 1, barWidth + 2, barHeight + 2);
    Paint beforePaint = g.getPaint();
    Color gradientStart = new Color(0x6E6E6E);
    Color gradientEnd = new Color(0x525252);
    GradientPaint gradient = new GradientPaint(xAt, yAt, gradientStart, xAt, yAt + barHeight,
        gradientEnd);
    g.setPaint(gradient);
    g.fillRect(xAt, yAt, barWidth, barHeight);
    g.setPaint(beforePaint);

    Paint beforePaint1 = g.getPaint();
    Color gradientStart1 = new Color(0x4F8047);
    Color gradientEnd1 = new Color(0x3E6F36);
    GradientPaint gradient1 = new GradientPaint(xAt, yAt, gradientStart1, xAt, yAt + barHeight,
        gradientEnd1);
    g.setPaint(gradient1);
    g.fillRect(xAt, yAt, fillPixel, barHeight);
    g.setPaint(beforePaint1);

    // Draw tier separators
    for (ReputationTier localTier : reputationZone.tiers)
    {
      // A tier starting at 0 or below would put its line on the bar's left edge, so it gets no
      // separator.
      if (localTier.reputationStart <= 0)
      {
        continue;
      }
      double tierPercent = ((double) localTier.reputationStart
          / (double) reputationZone.maxReputation);
      int tierPixel = (int) Math.round(tierPercent * barWidth);
      g.setColor(Color.black);
      g.fillRect(xAt + tierPixel, yAt, 1, barHeight);
    }

    // Draw tier click regions
    for (int x = 0; x < reputationZone.tiers.size(); x++)
    {
      ReputationTier localTier = reputationZone.tiers.get(x);
      int thisStart = localTier.reputationStart;
      int nextStart = reputationZone.maxReputation;
      if (x < reputationZone.tiers.size() - 1)
      {
        ReputationTier nextTier = reputationZone.tiers.get(x + 1);
        nextStart = nextTier.reputationStart;
      }
      double tierPercent = ((double) thisStart / (double) reputationZone.maxReputation);
      int tierPixel = (int) Math.round(tierPercent * barWidth);
      double tierNextPercent = ((double) nextStart / (double) reputationZone.maxReputation);
      int tierNextPixel = (int) Math.round(tierNextPercent * barWidth);
      int width = tierNextPixel - tierPixel - 1;

      ComplexButton clickButton = new ComplexButton(service,
          shape.x + xAt + 1 + tierPixel,
          shape.y + yAt,
          width,
          "",
          null);
      clickButton.shape.height = barHeight;
      clickButton.borderSize = 0;
      // A fully transparent background and no border, so the button only takes clicks and the
      // painted bar stays visible.
      clickButton.backgroundColor = new Color(0, true);
      clickButton.action = () ->
      {
        // localTier is captured per iteration, so each button shows its own tier.
        showTier(localTier);
        service.soundService.playSound("ui_tight_04");
      };
      childItems.add(clickButton);
    }

    // Draw current tier pointer
    ReputationTier currentTier = reputationService.getReputationTier(reputation.factionId);
    // The outline follows the tier being viewed, while the arrow below always marks the faction's
    // actual tier.
    ReputationTier displayTier = tier;
    if (displayTier == null)
    {
      displayTier = currentTier;
    }

    // With no tier at all, only the bar is drawn and no space is reserved for an arrow.
    if (displayTier == null)
    {
      return yAt + barHeight;
    }

    int tierStartPixel = getBarPixel(displayTier, reputationZone, barWidth);
    int tierEndPixel = getNextBarPixel(displayTier, reputationZone, barWidth);
    int tierWidth = tierEndPixel - tierStartPixel;

    g.setColor(new Color(0xE8D714));
    g.setStroke(new BasicStroke(3));
    int border = 2;
    // A yellow frame drawn two pixels outside the viewed tier's segment.
    g.drawRect(xAt + tierStartPixel - border, yAt - border - 1, (tierWidth) + border * 2,
        barHeight + border * 2 + 1);
    g.setStroke(new BasicStroke());

    int arrowWidth = Utils.uiScale(42);
    int arrowHeight = Utils.uiScale(20);

    int tierCurrentStartPixel = getBarPixel(currentTier, reputationZone, barWidth);
    int tierCurrentEndPixel = getNextBarPixel(currentTier, reputationZone, barWidth);
    int tierCurrentWidth = tierCurrentEndPixel - tierCurrentStartPixel;
    g.setColor(new Color(0xE8D714));
    // Centres the arrow under the current tier's segment by offsetting its left corner by
    // Utils.half of the segment width minus the arrow width.
    int xArrow = xAt + tierCurrentStartPixel + Utils.half(tierCurrentWidth - arrowWidth);
    int yArrow = yAt + barHeight + Utils.uiScale(8);
    // A downward triangle with two top corners and a tip halfway across; the last point repeats
    // the first.
    Polygon arrow = new Polygon();
    arrow.addPoint(xArrow, yArrow);
    arrow.addPoint(xArrow + arrowWidth, yArrow);
    arrow.addPoint(xArrow + (int) Math.round(((double) arrowWidth / 2)), yArrow + arrowHeight);
    arrow.addPoint(xArrow, yArrow);
    g.fillPolygon(arrow);

    g.setColor(Color.WHITE);
    g.setFont(Utils.uiScale(DefinedFonts.Text16));

    // Raw numbers such as "30/100", anchored at the bar's right end and placed above the bar.
    String fillAmount = reputation.reputation + "/" + reputationZone.maxReputation;
    GraphicsUtility.drawLeftString(g, fillAmount, xAt + barWidth, yAt - Utils.uiScale(10));

    return yAt + barHeight + arrowHeight;
  }

  /**
   * Maps a tier's start onto the bar in the same way as the fill: start 20 of max 100 on a
   * 400-pixel bar gives pixel 80.
   */
  @SuppressWarnings("null")
  private int getBarPixel(ReputationTier currentTier, ReputationZone reputationZone, int barWidth)
  {
    int tierStart = currentTier.reputationStart;
    double tierStartPercent = ((double) tierStart / (double) reputationZone.maxReputation);
    int tierStartPixel = (int) Math.round(tierStartPercent * barWidth);
    return tierStartPixel;
  }

  /**
   * End of a tier's segment, taken from the reputation service's next threshold for that tier
   * rather than from the list order the click buttons use.
   */
  private int getNextBarPixel(ReputationTier currentTier, ReputationZone reputationZone,
      int barWidth)
  {
    var reputationService = service.reputationService;
    int tierStart = reputationService.getNextReputation(currentTier, reputationZone);
    double tierStartPercent = ((double) tierStart / (double) reputationZone.maxReputation);
    int tierStartPixel = (int) Math.round(tierStartPercent * barWidth);
    return tierStartPixel;
  }

  /**
   * Called by a tier button. After the refresh, the outline, the range text and the effects box
   * follow this tier, while the arrow still marks the current tier.
   */
  private void showTier(ReputationTier localTier)
  {
    tier = localTier;
    refresh();
  }

  /**
   * Draws the tier's range line, its description and its effects, grouped by category in two
   * columns. Stores the box height for the next pass and returns the y below the box.
   */
  @SuppressWarnings("null")
  private int drawTierEffects(Graphics2D g, int xAt, int yAt, ReputationTier tier,
      ReputationZone reputationZone)
  {
    var reputationService = service.reputationService;

    int width = shape.width - xAt * 2;
    g.setColor(DefinedColors.PanelInnerSectionColor);
    int yStart = yAt;
    // Fills with the previous pass's height, because the box's real height is only known at the
    // end of this method.
    g.fillRect(xAt, yAt, width, tierEffectsHeight);

    xAt += Utils.uiScale(10);
    yAt += Utils.uiScale(8);

    g.setColor(DefinedColors.PanelText);

    // Draw the reputation tier details
    String textReputationFormat = "";
    {
      // Compared by reference with the service's current tier; a match selects the variant that
      // starts with the "Your reputation is" line.
      boolean isCurrent = true;
      if (selectedItem != null)
      {
        ReputationTier currentTier = reputationService.getReputationTier(selectedItem.factionId);
        if (currentTier != tier)
        {
          isCurrent = false;
        }
      }

      if (isCurrent)
      {

        textReputationFormat = JavaScanner.M(
            "[color:PanelText,font:Text18;A]Your reputation is\n[color:PanelText,font:Text20Bold]%1$s[format:A] (%2$s to %3$s)\n",
            GameContextService.LocalizationDescription.__description__("""
                %1$s is the reputation tier, e.g. "Stranger".

                %2$s is the lower reputation threshold of the tier, e.g. "20".

                %2$s is the higher reputation threshold of the tier, e.g. "39".

                E.g. "Your reputation is Stranger (20 to 39)".
                """));
      }
      else
      {
        textReputationFormat = JavaScanner.M(
            "[color:PanelText,font:Text20Bold]%1$s[color:PanelText,font:Text18] (%2$s to %3$s)\n",
            GameContextService.LocalizationDescription.__description__("""
                %1$s is the reputation tier, e.g. "Stranger".

                %2$s is the lower reputation threshold of the tier, e.g. "20".

                %2$s is the higher reputation threshold of the tier, e.g. "39".

                E.g. "Your reputation is Stranger (20 to 39)".
                """));
      }
    }
    // The upper bound shown is one below the next threshold, except at the top of the zone: a next
    // start of 40 gives "20 to 39", while a last tier ending at max 100 shows "80 to 100".
    int nextTier = reputationService.getNextReputation(tier, reputationZone);
    if (nextTier != reputationZone.maxReputation)
    {
      nextTier--;
    }
    ColoredStringLine textReputation = GameContextService.C(textReputationFormat, tier.nameText,
        tier.reputationStart,
        nextTier);
    GraphicsUtility.drawStringScaled(g, textReputation, xAt, yAt += Utils.uiScale(21));

    yAt += Utils.uiScale(15);
    {
      String description = GameContextService.L(tier.descriptionText);
      // A null localized description skips the text area and adds no height for it.
      if (description != null)
      {
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        yAt = GraphicsUtility.drawTextArea2(g, description, Utils.uiScale(DefinedFonts.Text16),
            Utils.uiScale(DefinedFonts.Text16Bold), Utils.uiScale(DefinedFonts.Text16Italics),
            xAt, shape.width - xAt * 2, yAt, Utils.uiScale(19), Utils.uiScale(16));
      }
    }

    // Collects each effect's category as a key/text pair; distinct keeps first-seen order and
    // compares both the key and the text.
    ArrayList<Map.Entry<String, LocalizableText>> allEffects = new ArrayList<>();
    allEffects
        .addAll(tier.enabledEffects.stream().map(x -> Map.entry(x.category, x.categoryText))
            .toList());
    allEffects
        .addAll(tier.disabledEffects.stream().map(x -> Map.entry(x.category, x.categoryText))
            .toList());
    List<Map.Entry<String, LocalizableText>> categories = allEffects.stream().distinct().toList();

    // Categories fill a two-column grid row by row. After a left-column category, its bottom is
    // kept in column_yEnd and drawing jumps right to the top of that row; after a right-column
    // category, drawing returns left, below the lower of the two columns.
    int columnAt = 0;
    int column_yEnd = yAt;
    int column0_xAt = xAt;
    int column1_xAt = xAt + Utils.uiScale(200);
    for (var category : categories)
    {
      String categoryKey = category.getKey();
      int column_yAt = yAt;
      // The key "none" marks effects without a heading; they get only a small gap.
      if (!StringUtils.isEqual(categoryKey, "none"))
      {
        String categoryText = GameContextService.L(category.getValue());
        String categoryName = StringUtils.titleParse(categoryText);
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.drawString(categoryName, xAt, yAt += Utils.uiScale(28));
      }
      else
      {
        yAt += Utils.uiScale(15);
      }

      // Enabled effects are ordered by their display type's enum order; disabled effects keep list
      // order and are drawn after them.
      List<ReputationEffect> matchingEnabledEffects = tier.enabledEffects.stream()
          .filter(x -> x.category.equals(categoryKey))
          .sorted((x, y) -> Integer.compare(x.display.ordinal(), y.display.ordinal()))
          .collect(Collectors.toList());
      for (var effect : matchingEnabledEffects)
      {
        yAt = drawTierEffect(g, xAt, yAt, true, effect);
      }

      List<ReputationEffect> matchingDisabledEffects = tier.disabledEffects.stream()
          .filter(x -> x.category.equals(categoryKey)).collect(Collectors.toList());
      for (var effect : matchingDisabledEffects)
      {
        yAt = drawTierEffect(g, xAt, yAt, false, effect);
      }
      columnAt++;
      if (columnAt > 1)
      {
        columnAt = 0;
      }
      if (columnAt == 0)
      {
        xAt = column0_xAt;
        yAt = Math.max(yAt, column_yEnd);
      }
      else
      {
        column_yEnd = yAt;
        xAt = column1_xAt;
        yAt = column_yAt;
      }
    }

    // Taking the max also covers an odd number of categories, where the last left column can be
    // the tallest.
    int yEnd = Math.max(yAt, column_yEnd) + Utils.uiScale(18);

    this.tierEffectsHeight = yEnd - yStart;

    return yEnd;
  }

  /**
   * Draws one effect line with a hover tooltip and returns its baseline. Only Toggle effects use
   * the enabled flag, showing a check icon in green or an error icon in red and moving the text
   * right by the icon width. The Text types choose neutral, red or green, and any other type stays
   * yellow.
   */
  private int drawTierEffect(Graphics2D g, int xAt, int yAt, boolean enabled,
      ReputationEffect effect)
  {

    Color selectedColor = Color.yellow;

    var displayType = effect.display;
    Color goodColor = new Color(0x5AFF00);
    Color badColor = new Color(0xFF4747);
    BufferedImage checkMark = ImageBank.instance.getImageUIScaledAlias("inventory_read");
    BufferedImage error = ImageBank.instance.getImageUIScaledAlias("inventory_error");
    int iconWidth = Utils.uiScale(21);
    String description = GameContextService.L(effect.descriptionText);
    int tooltipX = xAt;
    int tooltipY;
    int tooltipWidth = GraphicsUtility.getWidth(g, description);
    if (displayType == ReputationEffectDisplayType.Toggle)
    {
      if (enabled)
      {
        selectedColor = goodColor;
        g.drawImage(checkMark, xAt, yAt + Utils.uiScale(4), null);
      }
      else
      {
        selectedColor = badColor;
        g.drawImage(error, xAt, yAt + Utils.uiScale(6), null);
      }
      tooltipWidth += iconWidth;
      xAt += iconWidth;
    }

    if (displayType == ReputationEffectDisplayType.TextNeutral)
    {
      selectedColor = DefinedColors.PanelText;
    }
    if (displayType == ReputationEffectDisplayType.TextNegative)
    {
      selectedColor = badColor;
    }
    if (displayType == ReputationEffectDisplayType.TextPositive)
    {
      selectedColor = goodColor;
    }

    g.setColor(selectedColor);
    g.setFont(Utils.uiScale(DefinedFonts.Text16));
    g.drawString(description, xAt, yAt += Utils.uiScale(21));
    // The tooltip box starts 15 scaled pixels above the baseline, is 21 high and spans the text
    // plus any icon.
    tooltipY = yAt - Utils.uiScale(15);
    var tooltipHeight = Utils.uiScale(21);

    // The tooltip is built only on hover, at the mouse position, and the tooltip position service
    // places it beside the parent.
    @SuppressWarnings("null")
    TooltipAreaControl toolTip = new TooltipAreaControl(service,
        shape.x + tooltipX,
        shape.y + tooltipY,
        tooltipWidth, tooltipHeight,
        (parent, mouseX, mouseY) ->
        {
          SimpleToolTip toolTip1 = new SimpleToolTip(effect.descriptionText, effect.tooltipText,
              mouseX, mouseY);
          service.toolTipPositionService.placeRightLeftTop(toolTip1, parent);
          return toolTip1;
        });
    toolTip.showHighlight = true;
    this.childItems.add(toolTip);

    return yAt;
  }

  @SuppressWarnings("null")
  @Override
  protected void _draw(Graphics2D g)
  {
    // Copies the image cached by the last redraw to the element's origin.
    if (panelImage != null)
    {
      g.drawImage(panelImage, shape.x, shape.y, null);
    }
  }

}
