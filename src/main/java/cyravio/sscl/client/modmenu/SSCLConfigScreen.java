/*
 * Shows a scrollable settings screen for one or more Config objects, with a tab per config when
 * there are several, and writes edits back into their values. Building a config's content fills
 * the rows list and several maps keyed by ConfigValue. updateWidgetPositions then turns those rows
 * and the scroll offset into widget positions, and the render pass draws labels from the same row
 * positions. Sliders and toggle buttons write to values at once, while edit boxes and list editors
 * hold text until commitEditBoxes parses it at each init, on a tab switch and on close. Closing
 * saves each editable config and returns to the parent screen; server-side configs are read-only
 * while a world is loaded that is not the integrated server.
 */
package cyravio.sscl.client.modmenu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.components.tabs.MenuTabBar;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import cyravio.sscl.config.BooleanValue;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigCategory;
import cyravio.sscl.config.ConfigSide;
import cyravio.sscl.config.ConfigValue;
import cyravio.sscl.config.DoubleValue;
import cyravio.sscl.config.EnumValue;
import cyravio.sscl.config.IntValue;
import cyravio.sscl.config.ListValue;
import cyravio.sscl.config.StringValue;

/**
 * Screen state is split into fixed layout results, computed once per init, and per-config content
 * that is torn down and rebuilt whenever the active config changes.
 */
@NullMarked
public final class SSCLConfigScreen extends Screen {
    /**
     * Upper bound on the width of the label-and-editor column; wider windows only gain side
     * margin.
     */
    private static final int CONTENT_MAX_WIDTH = 720;
    private static final int CONTENT_SIDE_PADDING = 48;
    private static final int PANEL_FOOTER_GAP = 8;
    private static final int FOOTER_BOTTOM_MARGIN = 8;
    private static final int TAB_Y = 0;
    private static final int TAB_HEIGHT = 24;
    private static final int TAB_MIN_WIDTH = 72;
    private static final int TAB_MAX_WIDTH = 128;
    /**
     * Pixels clipped off the bottom of each unselected tab so the header separator drawn just
     * above the panel stays visible under it.
     */
    private static final int TAB_SPRITE_VISIBLE_BOTTOM_OFFSET = 2;
    private static final int SEPARATOR_HEIGHT = 2;
    private static final int SEPARATOR_TEXTURE_WIDTH = 32;
    private static final int SEPARATOR_TEXTURE_HEIGHT = 2;
    /**
     * Vertical step for a value row and for each entry line of a list editor, including the list's
     * first line with its add button.
     */
    private static final int ROW_HEIGHT = 30;
    /**
     * Offset from a row's top to its widgets; labels add 6 more so their text lines up with the
     * 20-pixel-high widgets.
     */
    private static final int WIDGET_TOP_OFFSET = 5;
    private static final int CATEGORY_GAP = 10;
    private static final int RESET_BUTTON_GAP = 4;
    private static final int RESET_BUTTON_PADDING = 12;
    private static final int ARRAY_REMOVE_WIDTH = 22;
    private static final int ARRAY_GAP = 4;
    private static final int ARRAY_INDENT = 12;
    private static final int VALUE_LABEL_GAP = 12;
    /**
     * Added to VALUE_LABEL_GAP to form the ideal 52-pixel gap between the label column and the
     * editors when the window is wide enough.
     */
    private static final int VALUE_WIDTH_REDUCTION = 40;
    private static final int VALUE_MIN_WIDTH = 120;
    private static final int VALUE_MIN_LABEL_GAP = 8;
    private static final int SCROLLBAR_WIDTH = 3;
    private static final int SCROLLBAR_RIGHT_MARGIN = 7;
    private static final int SCROLLBAR_THUMB_MIN_HEIGHT = 20;
    /**
     * Widens the clickable scrollbar strip on both sides, since the drawn bar is only 3 pixels
     * wide.
     */
    private static final int SCROLLBAR_HIT_PADDING = 4;
    private static final int DEFAULT_TEXT_COLOR = 0xFFE0E0E0;
    private static final int ERROR_TEXT_COLOR = 0xFFFF5555;

    private final Screen parent;
    private final List<Config> configs;
    /**
     * Layout order of the active config's content; rebuilt on each config switch and read by both
     * positioning and label rendering.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Every widget added through addContentWidget, so the content can be removed without touching
     * tab buttons or footer buttons.
     */
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    private final List<SSCLTabButton> configTabs = new ArrayList<>();
    private final List<ConfigTab> configTabModels = new ArrayList<>();
    /**
     * The maps below are keyed by the value object and kept in insertion order, so commits and
     * refreshes walk values in category order.
     */
    private final Map<ConfigValue<?, ?>, EditBox> editBoxes = new LinkedHashMap<>();
    private final Map<ConfigValue<?, ?>, AbstractWidget> valueWidgets = new LinkedHashMap<>();
    private final Map<ConfigValue<?, ?>, Button> resetButtons = new LinkedHashMap<>();
    /**
     * Owning config of each shown value; isValueReadOnly treats a value missing here as read-only.
     */
    private final Map<ConfigValue<?, ?>, Config> valueConfigs = new LinkedHashMap<>();
    /**
     * List values are edited through an ArrayEditor instead of a single widget, so they have no
     * entry in valueWidgets.
     */
    private final Map<ListValue<?>, ArrayEditor> arrayEditors = new LinkedHashMap<>();

    private @Nullable Button resetAllButton;
    private @Nullable Button doneButton;
    /**
     * Survives a re-init and is clamped there, so the same tab stays open across a resize.
     */
    private int activeConfigIndex;
    private int panelLeft;
    private int panelRight;
    private int panelTop;
    private int panelBottom;
    private int panelWidth;
    private int labelX;
    private int editorX;
    private int editorWidth;
    private int resetX;
    private int resetButtonWidth;
    private int footerButtonY;
    private int contentTop;
    private int contentBottom;
    /**
     * Total laid-out height of all rows, measured from contentTop; compared with the visible band
     * to derive maxScroll.
     */
    private int contentHeight;
    private boolean draggingScrollbar;
    /**
     * Pixels scrolled, kept between 0 and maxScroll; widget positions truncate it to an int.
     */
    private double scrollOffset;
    /**
     * Distance from the thumb's top to the point where the drag started, so the thumb does not
     * jump under the pointer.
     */
    private int scrollbarDragOffset;

    /**
     * Rejects an empty list up front, which lets the rest of the screen index configs without
     * checking for zero; List.copyOf keeps later changes to the caller's list out of the screen.
     */
    public SSCLConfigScreen(Screen parent, List<Config> configs) {
        super(Component.translatable("screen.sscl.configuration"));
        if (configs.isEmpty()) {
            throw new IllegalArgumentException("At least one config is required.");
        }
        this.parent = parent;
        this.configs = List.copyOf(configs);
    }

    @Override
    protected void init() {
        // Everything from a previous init is removed first. Otherwise a resize would leave
        // duplicate tabs, footer buttons and content widgets registered. Pending text is
        // committed before, as on a tab switch, so a resize does not lose it.
        commitEditBoxes();
        clearConfigContentWidgets();
        for (SSCLTabButton tab : List.copyOf(this.configTabs)) {
            removeWidget(tab);
        }
        this.configTabs.clear();
        this.configTabModels.clear();
        if (this.resetAllButton != null) {
            removeWidget(this.resetAllButton);
            this.resetAllButton = null;
        }
        if (this.doneButton != null) {
            removeWidget(this.doneButton);
            this.doneButton = null;
        }

        // The constructor guarantees at least one config, so size minus one is never negative and
        // the clamp bounds stay valid.
        this.activeConfigIndex = Math.clamp(this.activeConfigIndex, 0, this.configs.size() - 1);
        this.scrollOffset = 0.0D;
        // Layout must run before tabs and content, because both read the editor, reset and panel
        // coordinates it computes.
        calculateLayout();
        // With a single config no tab buttons exist, and drawTopSeparator then draws one unbroken
        // separator line.
        if (this.configs.size() > 1) {
            initConfigTabs();
        }
        buildConfigContent(this.configs.get(this.activeConfigIndex));
        initFooter();
        updateWidgetPositions();
    }

    /**
     * Splits the content column into label, editor and reset areas. At width 1000 with a 42-pixel
     * reset button: contentWidth 720, labels start at 140 and are 302 wide, valueRight is 814, the
     * gap clamps to 52, so the editor spans 494 to 814 and reset starts at 818. At width 400 the
     * column is 304 wide from 48, labels 127, valueRight 306, and the gap shrinks to 11 so the
     * editor keeps its 120-pixel minimum.
     */
    private void calculateLayout() {
        this.panelWidth = this.width;
        this.panelLeft = 0;
        this.panelRight = this.width;
        this.panelTop = TAB_HEIGHT;
        // The 20 subtracted here is the footer button height, leaving an 8-pixel margin below the
        // buttons.
        this.footerButtonY = this.height - FOOTER_BOTTOM_MARGIN - 20;
        this.panelBottom = this.footerButtonY - PANEL_FOOTER_GAP;
        // Content is inset 14 pixels inside the panel; this band is both the scroll viewport and
        // the scrollbar track.
        this.contentTop = this.panelTop + 14;
        this.contentBottom = this.panelBottom - 14;

        // The reset column is sized from the translated label, so its width follows the active
        // language.
        this.resetButtonWidth = this.font.width(resetButtonLabel()) + RESET_BUTTON_PADDING;
        int contentWidth = Math.min(this.width - CONTENT_SIDE_PADDING * 2, CONTENT_MAX_WIDTH);
        int contentLeft = (this.width - contentWidth) / 2;
        int contentRight = contentLeft + contentWidth;
        this.labelX = contentLeft;
        int labelWidth = (int) (contentWidth * 0.42D);
        int valueRight = contentRight - this.resetButtonWidth - RESET_BUTTON_GAP;
        int availableForGapAndEditor = valueRight - this.labelX - labelWidth;
        int idealCenterGap = VALUE_LABEL_GAP + VALUE_WIDTH_REDUCTION;
        int centerGap = Math.clamp(availableForGapAndEditor - VALUE_MIN_WIDTH, VALUE_MIN_LABEL_GAP, idealCenterGap);
        this.editorX = this.labelX + labelWidth + centerGap;
        this.editorWidth = Math.max(1, valueRight - this.editorX);
        this.resetX = valueRight + RESET_BUTTON_GAP;
    }

    private Component resetButtonLabel() {
        return Component.translatable("button.sscl.reset_value");
    }

    /**
     * Builds one ConfigTab model and one button per config and centres the buttons in a row at the
     * top of the screen.
     */
    private void initConfigTabs() {
        // The manager adds and removes widgets through the screen, so tab-owned widgets join the
        // screen's normal widget list.
        TabManager tabManager = new TabManager(
                widget -> addRenderableWidget(widget),
                widget -> removeWidget(widget)
        );
        for (int i = 0; i < this.configs.size(); i++) {
            this.configTabModels.add(new ConfigTab(i));
        }

        tabManager.setTabArea(new ScreenRectangle(
                this.panelLeft + 1,
                this.contentTop,
                this.panelWidth - 2,
                this.contentBottom - this.contentTop
        ));

        // ConfigTab.doLayout routes into selectConfig, which returns at once for the index already
        // active, so making the current tab current here does not rebuild the content.
        tabManager.setCurrentTab(this.configTabModels.get(this.activeConfigIndex), false);

        List<Integer> widths = new ArrayList<>();
        int totalWidth = 0;
        for (ConfigTab tab : this.configTabModels) {
            // Each tab is its title width plus 28 pixels, held between 72 and 128; for example a
            // 50-pixel title gives 78.
            int tabWidth = Math.clamp(this.font.width(tab.getTabTitle()) + 28, TAB_MIN_WIDTH, TAB_MAX_WIDTH);
            widths.add(tabWidth);
            totalWidth += tabWidth;
        }

        int availableWidth = Math.max(1, this.panelWidth - 32);
        // When the natural widths do not fit, every tab gets the same share of the panel minus 32
        // pixels, but not less than 48; for example 4 tabs in 368 pixels get 92 each.
        if (totalWidth > availableWidth) {
            int tabWidth = Math.max(48, availableWidth / this.configs.size());
            widths.clear();
            totalWidth = 0;
            for (int i = 0; i < this.configs.size(); i++) {
                widths.add(tabWidth);
                totalWidth += tabWidth;
            }
        }

        // Tabs are placed left to right from this start so the whole row is centred.
        int x = (this.width - totalWidth) / 2;
        for (int i = 0; i < this.configTabModels.size(); i++) {
            ConfigTab tab = this.configTabModels.get(i);
            int tabWidth = widths.get(i);
            SSCLTabButton button = new SSCLTabButton(tabManager, tab, tabWidth, TAB_HEIGHT);
            button.setPosition(x, TAB_Y);
            this.configTabs.add(button);
            addRenderableWidget(button);
            x += tabWidth;
        }
    }

    /**
     * Places the reset-to-defaults and done buttons side by side, centred, each as wide as its
     * label plus 24 pixels with an 8-pixel gap.
     */
    private void initFooter() {
        Component resetLabel = Component.translatable("button.sscl.reset_to_defaults");
        Component doneLabel = Component.translatable("button.sscl.done");
        int resetWidth = this.font.width(resetLabel) + 24;
        int doneWidth = this.font.width(doneLabel) + 24;
        int gap = 8;
        int totalWidth = resetWidth + gap + doneWidth;
        int x = (this.width - totalWidth) / 2;
        int y = this.footerButtonY;

        Button resetButton = Button.builder(resetLabel, ignored -> resetToDefaults())
                .bounds(x, y, resetWidth, 20)
                .build();
        // Reset-all only acts on the active config, so it follows that config's editability;
        // updateWidgetPositions keeps it in step later.
        resetButton.active = isConfigEditable(this.configs.get(this.activeConfigIndex));

        Button doneButton = Button.builder(doneLabel, ignored -> onClose())
                .bounds(x + resetWidth + gap, y, doneWidth, 20)
                .build();

        this.resetAllButton = resetButton;
        this.doneButton = doneButton;
        addRenderableWidget(resetButton);
        addRenderableWidget(doneButton);
    }

    /**
     * Turns each category into a header row followed by one row per value, creating each value's
     * editor and reset button and recording its owning config.
     */
    private void buildConfigContent(Config config) {
        for (ConfigCategory category : config.categories()) {
            Row header = new Row("[ " + displayName(category.id()) + " ]", category.comment(), null, null, null, true);
            // Headers get an 8-pixel gap below them; the last row of each category instead gets
            // CATEGORY_GAP to separate it from the next header.
            header.spacingAfter = 8;
            this.rows.add(header);

            List<Row> categoryRows = new ArrayList<>();
            for (ConfigValue<?, ?> value : category.values()) {
                this.valueConfigs.put(value, config);
                if (value instanceof ListValue<?> listValue) {
                    // A list editor spans the editor column plus the reset column, because its
                    // entry lines have no reset button; only the first line shares space with one.
                    // With an editor 320 wide and a 42-pixel reset button this is 366.
                    int arrayWidth = this.editorWidth + RESET_BUTTON_GAP + this.resetButtonWidth;
                    ArrayEditor editor = new ArrayEditor(config, listValue, this.editorX, arrayWidth);
                    this.arrayEditors.put(listValue, editor);
                    categoryRows.add(new Row(displayName(value.key()), null, null, listValue, value, false));
                } else {
                    AbstractWidget widget = createValueWidget(config, value, this.editorX, this.editorWidth);
                    this.valueWidgets.put(value, widget);
                    categoryRows.add(new Row(displayName(value.key()), null, widget, null, value, false));
                }
                Button resetButton = createResetButton(config, value);
                this.resetButtons.put(value, resetButton);
            }
            // An empty category still shows its header, and the category gap moves onto that
            // header.
            if (categoryRows.isEmpty()) {
                header.spacingAfter = CATEGORY_GAP;
            } else {
                categoryRows.getLast().spacingAfter = CATEGORY_GAP;
                this.rows.addAll(categoryRows);
            }
        }
        updateWidgetPositions();
    }

    /**
     * Picks the editor by value type: ranged ints and doubles get sliders, booleans a toggle,
     * enums a cycling button, and any other value falls through to a text box committed later.
     * Widgets are created at y 0, since updateWidgetPositions places them.
     */
    private AbstractWidget createValueWidget(Config config, ConfigValue<?, ?> value, int x, int width) {
        return switch (value) {
            case IntValue intValue when intValue.hasRange() -> {
                SSCLSlider slider = new SSCLSlider(
                        x,
                        0,
                        width,
                        20,
                        intValue.min(),
                        intValue.max(),
                        1.0D,
                        intValue::get,
                        current -> {
                            // The slider callback checks editability again, since a server config
                            // can become read-only while the screen is open.
                            if (isConfigEditable(config)) {
                                // Slider positions are doubles, so an int value is rounded, for
                                // example 3.6 becomes 4.
                                intValue.set((int) Math.round(current));
                                updateResetButtonState(intValue);
                            }
                        },
                        current -> Integer.toString((int) Math.round(current))
                );
                slider.active = isConfigEditable(config);
                applyTooltip(slider, value);
                yield addContentWidget(slider);
            }
            case DoubleValue doubleValue when doubleValue.hasRange() -> {
                // The slider step follows the value's precision, for example 2 decimals gives a
                // step of 0.01.
                double step = Math.pow(10, -doubleValue.decimals());
                SSCLSlider slider = new SSCLSlider(
                        x,
                        0,
                        width,
                        20,
                        doubleValue.min(),
                        doubleValue.max(),
                        step,
                        doubleValue::get,
                        current -> {
                            if (isConfigEditable(config)) {
                                doubleValue.set(current);
                                updateResetButtonState(doubleValue);
                            }
                        },
                        current -> formatDouble(current, doubleValue.decimals())
                );
                slider.active = isConfigEditable(config);
                applyTooltip(slider, value);
                yield addContentWidget(slider);
            }
            case BooleanValue booleanValue -> {
                Button button = Button.builder(booleanText(booleanValue), ignored -> {
                            if (!isConfigEditable(config)) {
                                return;
                            }
                            // Toggling writes straight into the value; the label and reset button
                            // are updated right after so they match it.
                            booleanValue.set(!booleanValue.get());
                            refreshValueWidget(booleanValue);
                            updateResetButtonState(booleanValue);
                        })
                        .bounds(x, 0, width, 20)
                        .build();
                button.active = isConfigEditable(config);
                applyTooltip(button, value);
                yield addContentWidget(button);
            }
            case EnumValue<?> enumValue -> {
                Button button = Button.builder(Component.literal(enumText(enumValue)), ignored -> {
                            if (isConfigEditable(config)) {
                                cycleEnum(enumValue);
                            }
                        })
                        .bounds(x, 0, width, 20)
                        .build();
                button.active = isConfigEditable(config);
                applyTooltip(button, value);
                yield addContentWidget(button);
            }
            // Ranged-free ints and doubles, strings and any other value type land here; only int,
            // double and string boxes are parsed back in commitEditBoxes.
            default -> {
                EditBox editBox = new EditBox(this.font, x, 0, width, 20, Component.literal(displayName(value.key())));
                // Text is capped at 256 characters for every box built here.
                editBox.setMaxLength(256);
                editBox.setValue(formatValue(value));
                editBox.setTextColor(DEFAULT_TEXT_COLOR);
                editBox.active = isConfigEditable(config);
                applyTooltip(editBox, value);
                // Recorded so commitEditBoxes and the refresh methods can find this box by its
                // value.
                this.editBoxes.put(value, editBox);
                yield addContentWidget(editBox);
            }
        };
    }

    /**
     * Every value, list or not, gets its own reset button in the reset column; positioning and
     * enabling happen in updateWidgetPositions.
     */
    private Button createResetButton(Config config, ConfigValue<?, ?> value) {
        Button button = Button.builder(resetButtonLabel(), ignored -> resetValue(value))
                .bounds(this.resetX, 0, this.resetButtonWidth, 20)
                .build();
        button.setTooltip(Tooltip.create(Component.translatable("tooltip.sscl.reset_value")));
        return addContentWidget(button);
    }

    /**
     * Null and blank tooltips are skipped so empty tooltip boxes are never shown.
     */
    private void applyTooltip(AbstractWidget widget, ConfigValue<?, ?> value) {
        Component tooltip = value.tooltipComponent();
        if (tooltip != null && !tooltip.getString().isBlank()) {
            widget.setTooltip(Tooltip.create(tooltip));
        }
    }

    /**
     * Restores one value's default and brings its editor back in line: a list editor is rebuilt
     * from the value, other widgets are relabelled, and a text box is refilled. Positions are
     * redone because a list may change height.
     */
    private void resetValue(ConfigValue<?, ?> value) {
        if (isValueReadOnly(value)) {
            return;
        }
        // The reset writes to the value directly, so any unsaved text in this value's box is
        // replaced rather than committed.
        value.resetToDefault();
        if (value instanceof ListValue<?> listValue) {
            ArrayEditor editor = this.arrayEditors.get(listValue);
            if (editor != null) {
                editor.refreshFromConfig();
            }
        } else {
            refreshValueWidget(value);
            EditBox editBox = this.editBoxes.get(value);
            if (editBox != null) {
                editBox.setValue(formatValue(value));
                editBox.setTextColor(DEFAULT_TEXT_COLOR);
            }
        }
        updateWidgetPositions();
    }

    /**
     * Advances an enum to the next constant in declaration order, wrapping to the first. With
     * constants A, B, C and current C the index is 2 and (2 + 1) % 3 selects A.
     */
    private void cycleEnum(EnumValue<?> value) {
        Enum<?>[] constants = value.enumType().getEnumConstants();
        if (constants.length == 0) {
            return;
        }
        Enum<?> current = value.get();
        // If the current value is not found by identity, the index stays 0 and the next pick is
        // the second constant, or the only one when there is just one.
        int currentIndex = 0;
        for (int i = 0; i < constants.length; i++) {
            if (constants[i] == current) {
                currentIndex = i;
                break;
            }
        }
        Enum<?> next = constants[(currentIndex + 1) % constants.length];
        setEnumValue(value, next);
        refreshValueWidget(value);
        updateResetButtonState(value);
    }

    /**
     * Captures the enum's type parameter so the constant can be cast to it; Class.cast throws
     * ClassCastException if the constant belongs to another enum.
     */
    private <E extends Enum<E>> void setEnumValue(EnumValue<E> value, Enum<?> next) {
        value.set(value.enumType().cast(next));
    }

    /**
     * Client and common configs are always editable; server configs only with no world loaded or
     * while the integrated server is running.
     */
    private boolean isConfigEditable(Config config) {
        if (config.side() != ConfigSide.SERVER) {
            return true;
        }
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null || minecraft.isLocalServer();
    }

    private boolean isValueReadOnly(ConfigValue<?, ?> value) {
        Config config = this.valueConfigs.get(value);
        return config == null || !isConfigEditable(config);
    }

    /**
     * Resets every value in the active config only, lists included, then refreshes all widgets
     * from the new values.
     */
    private void resetToDefaults() {
        Config config = this.configs.get(this.activeConfigIndex);
        if (!isConfigEditable(config)) {
            return;
        }
        for (ConfigCategory category : config.categories()) {
            for (ConfigValue<?, ?> value : category.values()) {
                value.resetToDefault();
            }
        }
        refreshAllWidgets();
    }

    /**
     * Writes pending text from every text box into its value and then commits each list editor.
     * Read-only values are skipped, leaving their text as typed.
     */
    private void commitEditBoxes() {
        for (Map.Entry<ConfigValue<?, ?>, EditBox> entry : this.editBoxes.entrySet()) {
            ConfigValue<?, ?> value = entry.getKey();
            if (isValueReadOnly(value)) {
                continue;
            }
            EditBox box = entry.getValue();
            // Numbers are parsed from trimmed text, so leading or trailing spaces are accepted.
            String text = box.getValue().trim();
            try {
                switch (value) {
                    case IntValue intValue -> intValue.set(Integer.parseInt(text));
                    case DoubleValue doubleValue -> doubleValue.set(Double.parseDouble(text));
                    // Strings take the untrimmed text, so surrounding spaces are kept.
                    case StringValue stringValue -> stringValue.set(box.getValue());
                    default -> {
                    }
                }
                box.setTextColor(DEFAULT_TEXT_COLOR);
            } catch (RuntimeException exception) {
                box.setValue(formatValue(value));
                box.setTextColor(DEFAULT_TEXT_COLOR);
            }
        }
        for (ArrayEditor editor : this.arrayEditors.values()) {
            editor.commit();
        }
        updateWidgetPositions();
    }

    /**
     * Pushes current values into every widget after a bulk change such as reset to defaults.
     */
    private void refreshAllWidgets() {
        // valueWidgets also holds text boxes; refreshValueWidget ignores them, and the next loop
        // refills their text instead.
        for (ConfigValue<?, ?> value : this.valueWidgets.keySet()) {
            refreshValueWidget(value);
        }
        for (Map.Entry<ConfigValue<?, ?>, EditBox> entry : this.editBoxes.entrySet()) {
            entry.getValue().setValue(formatValue(entry.getKey()));
            entry.getValue().setTextColor(DEFAULT_TEXT_COLOR);
        }
        for (ArrayEditor editor : this.arrayEditors.values()) {
            editor.refreshFromConfig();
        }
        updateWidgetPositions();
    }

    /**
     * Sliders reread their value through their getter and buttons are relabelled; text boxes are
     * left to the caller.
     */
    private void refreshValueWidget(ConfigValue<?, ?> value) {
        AbstractWidget widget = this.valueWidgets.get(value);
        if (widget instanceof SSCLSlider slider) {
            slider.refreshFromConfig();
            return;
        }
        if (widget instanceof Button button) {
            switch (value) {
                case BooleanValue booleanValue -> button.setMessage(booleanText(booleanValue));
                case EnumValue<?> enumValue -> button.setMessage(Component.literal(enumText(enumValue)));
                default -> {
                }
            }
        }
    }

    private Component booleanText(BooleanValue value) {
        return value.get() ? Component.translatable("text.sscl.on") : Component.translatable("text.sscl.off");
    }

    private String enumText(EnumValue<?> value) {
        return displayName(value.get().name());
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal form before rounding half up,
     * so 2.345 with 2 decimals becomes 2.35, and toPlainString avoids exponent notation.
     */
    private String formatDouble(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Doubles use their configured number of decimals; other values use their string form.
     */
    private String formatValue(ConfigValue<?, ?> value) {
        if (value instanceof DoubleValue doubleValue) {
            return formatDouble(doubleValue.get(), doubleValue.decimals());
        }
        return String.valueOf(value.get());
    }

    /**
     * Turns an underscore key into a title: empty parts from repeated underscores are dropped and
     * each part's first letter is upper-cased, so max_render_distance becomes Max Render Distance.
     */
    private String displayName(String key) {
        StringBuilder result = new StringBuilder();
        for (String part : key.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                result.append(part.substring(1));
            }
        }
        return result.toString();
    }

    /**
     * Removes every content widget from the screen and forgets all per-config state, so the next
     * build starts from empty maps.
     */
    private void clearConfigContentWidgets() {
        for (AbstractWidget widget : List.copyOf(this.contentWidgets)) {
            removeWidget(widget);
        }
        this.contentWidgets.clear();
        this.rows.clear();
        this.editBoxes.clear();
        this.valueWidgets.clear();
        this.resetButtons.clear();
        this.valueConfigs.clear();
        this.arrayEditors.clear();
    }

    /**
     * Registers a widget with the screen and records it for later removal; returns it so creation
     * code can yield it directly.
     */
    private <T extends AbstractWidget> T addContentWidget(T widget) {
        addRenderableWidget(widget);
        this.contentWidgets.add(widget);
        return widget;
    }

    private void removeContentWidget(AbstractWidget widget) {
        removeWidget(widget);
        this.contentWidgets.remove(widget);
    }

    /**
     * Switches the content to another config. Pending text is committed first so typed values land
     * in the old config before its widgets are dropped; scrolling restarts at the top.
     */
    private void selectConfig(int index) {
        if (index == this.activeConfigIndex) {
            return;
        }
        commitEditBoxes();
        this.activeConfigIndex = index;
        this.scrollOffset = 0.0D;
        clearConfigContentWidgets();
        buildConfigContent(this.configs.get(this.activeConfigIndex));
        updateWidgetPositions();
    }

    /**
     * A reset button is active only when its config is editable and the current value differs from
     * the default by Objects.equals.
     */
    private void updateResetButtonState(ConfigValue<?, ?> value) {
        Button button = this.resetButtons.get(value);
        if (button == null) {
            return;
        }
        Config config = this.valueConfigs.get(value);
        if (config == null || !isConfigEditable(config)) {
            button.active = false;
            return;
        }
        button.active = !Objects.equals(value.get(), value.getDefault());
    }

    private void updateAllResetButtonStates() {
        for (ConfigValue<?, ?> value : this.resetButtons.keySet()) {
            updateResetButtonState(value);
        }
    }

    /**
     * Walks the rows top to bottom, storing each row's unscrolled top in baseY and placing its
     * widgets at that top minus the scroll offset. Widgets are shown only when they fit entirely
     * inside the content band. Example: a header with a comment (40 + 8) and three value rows (30
     * each, last + 10) give a content height of 148.
     */
    private void updateWidgetPositions() {
        int y = this.contentTop;
        for (Row row : this.rows) {
            row.baseY = y;
            int screenY = y - (int) this.scrollOffset;
            // Headers own no widgets; only their height is added, and their text is drawn during
            // rendering from baseY.
            if (row.header) {
                y += row.height();
            } else if (row.arrayValue != null) {
                ArrayEditor editor = this.arrayEditors.get(row.arrayValue);
                if (editor != null) {
                    editor.setY(screenY);
                    editor.updateVisibility();
                }
                Button resetButton = this.resetButtons.get(row.value);
                // A list's reset button sits on the list's first line, beside the add button.
                int resetY = screenY + WIDGET_TOP_OFFSET;
                if (resetButton != null) {
                    resetButton.setY(resetY);
                    resetButton.visible = isInsideContent(resetY, resetButton.getHeight());
                }
                y += row.height();
            } else if (row.widget != null) {
                int widgetY = screenY + WIDGET_TOP_OFFSET;
                row.widget.setY(widgetY);
                row.widget.visible = isInsideContent(widgetY, row.widget.getHeight());

                Button resetButton = this.resetButtons.get(row.value);
                if (resetButton != null) {
                    resetButton.setY(widgetY);
                    resetButton.visible = isInsideContent(widgetY, resetButton.getHeight());
                }
                y += ROW_HEIGHT;
            }
            y += row.spacingAfter;
        }
        this.contentHeight = Math.max(0, y - this.contentTop);
        // Content that shrank, such as a list with entries removed or reset, pulls the scroll
        // offset back inside the new range, and the rows are placed again.
        if (this.scrollOffset > maxScroll()) {
            // The repeat pass sees an offset no larger than maxScroll, since content height does
            // not depend on scrolling, so it returns after one more layout.
            this.scrollOffset = maxScroll();
            updateWidgetPositions();
            return;
        }

        if (this.resetAllButton != null) {
            this.resetAllButton.visible = true;
            this.resetAllButton.active = isConfigEditable(this.configs.get(this.activeConfigIndex));
        }
        if (this.doneButton != null) {
            this.doneButton.visible = true;
        }
        // Reset buttons are re-evaluated after every layout, so value changes made anywhere show
        // up here.
        updateAllResetButtonStates();
    }

    /**
     * Example: 148 pixels of content in a 100-pixel band allows 48 pixels of scrolling; content
     * that fits gives 0.
     */
    private int maxScroll() {
        return Math.max(0, this.contentHeight - (this.contentBottom - this.contentTop));
    }

    private boolean isInsideContent(int y, int height) {
        return y >= this.contentTop && y + height <= this.contentBottom;
    }

    /**
     * Each wheel unit moves 16 pixels. Wheel events are taken only over the content band and only
     * when the content overflows; otherwise they go to the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= this.contentTop && mouseY <= this.contentBottom) {
            int maxScroll = maxScroll();
            if (maxScroll > 0) {
                this.scrollOffset = Math.clamp(this.scrollOffset - scrollY * 16.0D, 0, maxScroll);
                updateWidgetPositions();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A left click on the scrollbar starts a drag. Grabbing the thumb keeps the grab point under
     * the pointer; a click on the track instead centres the thumb on the pointer and scrolls there
     * at once.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && isOverScrollbar(event.x(), event.y())) {
            int thumbTop = this.contentTop + scrollbarThumbOffset();
            int thumbHeight = scrollbarThumbHeight();
            int mouseY = (int) event.y();
            if (mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight) {
                this.scrollbarDragOffset = mouseY - thumbTop;
            } else {
                this.scrollbarDragOffset = thumbHeight / 2;
                dragScrollbarTo(mouseY);
            }
            this.draggingScrollbar = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * While a scrollbar drag is active, every drag event moves the thumb, wherever the pointer is.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.draggingScrollbar) {
            dragScrollbarTo((int) event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    /**
     * Ending a scrollbar drag consumes the release so widgets underneath do not receive it.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Only an overflowing list has a scrollbar to hit. With panelRight 1000 the bar starts at 993,
     * and clicks from x 989 to 1000 count.
     */
    private boolean isOverScrollbar(double mouseX, double mouseY) {
        if (maxScroll() <= 0 || mouseY < this.contentTop || mouseY > this.contentBottom) {
            return false;
        }
        int x = this.panelRight - SCROLLBAR_RIGHT_MARGIN;
        return mouseX >= x - SCROLLBAR_HIT_PADDING && mouseX <= x + SCROLLBAR_WIDTH + SCROLLBAR_HIT_PADDING;
    }

    /**
     * Maps the wanted thumb top linearly onto the scroll range. With a 300-pixel track and 600
     * pixels of content the thumb is 150 tall, so a thumb top of 75 gives 75 / 150 of the
     * 300-pixel range, a scroll of 150.
     */
    private void dragScrollbarTo(int mouseY) {
        int trackHeight = this.contentBottom - this.contentTop;
        int thumbHeight = scrollbarThumbHeight();
        int maxThumbOffset = trackHeight - thumbHeight;
        // A thumb that fills the track cannot move, and returning here also avoids dividing by
        // zero.
        if (maxThumbOffset <= 0) {
            return;
        }

        int desiredThumbTop = mouseY - this.contentTop - this.scrollbarDragOffset;
        int clampedThumbTop = Math.clamp(desiredThumbTop, 0, maxThumbOffset);
        this.scrollOffset = clampedThumbTop / (double) maxThumbOffset * maxScroll();
        updateWidgetPositions();
    }

    /**
     * The thumb is the visible fraction of the track, at least 20 pixels unless the track is
     * shorter, and never taller than the track. A 300-pixel track over 900 pixels of content gives
     * 100.
     */
    private int scrollbarThumbHeight() {
        int trackHeight = this.contentBottom - this.contentTop;
        int calculated = (int) (trackHeight * ((double) trackHeight / this.contentHeight));
        return Math.clamp(
                calculated,
                Math.min(SCROLLBAR_THUMB_MIN_HEIGHT, trackHeight),
                trackHeight
        );
    }

    private int scrollbarThumbOffset() {
        int trackHeight = this.contentBottom - this.contentTop;
        int thumbHeight = scrollbarThumbHeight();
        int maxThumbOffset = trackHeight - thumbHeight;
        int maxScroll = maxScroll();
        // The thumb travels in proportion to the scroll offset; with nothing to scroll it stays at
        // the top.
        return maxScroll == 0 ? 0 : (int) (maxThumbOffset * (this.scrollOffset / maxScroll));
    }

    /**
     * Draws the menu background only over the panel between the tabs and the footer, then the
     * footer separator along the panel's bottom edge.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);
        Screen.extractMenuBackgroundTexture(
                graphics,
                Screen.MENU_BACKGROUND,
                this.panelLeft,
                this.panelTop,
                0.0F,
                0.0F,
                this.panelWidth,
                this.panelBottom - this.panelTop
        );
        drawSeparator(graphics, Screen.FOOTER_SEPARATOR, this.panelLeft, this.panelRight, this.panelBottom);
    }

    /**
     * Widgets are drawn by the superclass; labels are drawn afterwards, clipped to the content
     * band so rows scrolled partly out are cut at its edges.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        graphics.enableScissor(this.panelLeft + 2, this.contentTop, this.panelRight - 2, this.contentBottom);
        for (Row row : this.rows) {
            int y = row.baseY - (int) this.scrollOffset;
            // Rows entirely above or below the band are skipped without drawing.
            if (y + row.height() <= this.contentTop || y >= this.contentBottom) {
                continue;
            }
            if (row.header) {
                int headerX = (this.width - this.font.width(row.label)) / 2;
                graphics.text(this.font, Component.literal(row.label), headerX, y, 0xFFFFFFFF, true);
                if (row.comment != null) {
                    int commentX = (this.width - this.font.width(row.comment)) / 2;
                    // The comment line sits 14 pixels under the header title, inside the 40-pixel
                    // height a commented header reserves.
                    graphics.text(this.font, Component.literal(row.comment), commentX, y + 14, 0xFFAAAAAA, true);
                }
            } else {
                graphics.text(
                        this.font,
                        Component.literal(row.label),
                        this.labelX,
                        y + WIDGET_TOP_OFFSET + 6,
                        0xFFFFFFFF,
                        true
                );
            }
        }
        graphics.disableScissor();

        drawTopSeparator(graphics);
        if (maxScroll() > 0) {
            drawScrollbar(graphics);
        }
    }

    /**
     * Draws the separator 2 pixels above the panel top, which is the bottom strip of the tab row.
     */
    private void drawTopSeparator(GuiGraphicsExtractor graphics) {
        int y = this.panelTop - SEPARATOR_HEIGHT;
        SSCLTabButton selected = null;
        for (SSCLTabButton tab : this.configTabs) {
            if (tab.isSelected()) {
                selected = tab;
                break;
            }
        }

        // Without tabs, or with none selected, the separator spans the full width.
        if (selected == null) {
            drawSeparator(graphics, Screen.HEADER_SEPARATOR, this.panelLeft, this.panelRight, y);
            return;
        }

        // Leave a gap under the selected tab so it visually joins the panel.
        int selLeft = selected.getX();
        // The separator is drawn in up to two pieces, skipping a piece whose width would be zero.
        int selRight = selected.getRight();
        if (selLeft > this.panelLeft) {
            drawSeparator(graphics, Screen.HEADER_SEPARATOR, this.panelLeft, selLeft, y);
        }
        if (selRight < this.panelRight) {
            drawSeparator(graphics, Screen.HEADER_SEPARATOR, selRight, this.panelRight, y);
        }
    }

    /**
     * Draws a 2-pixel separator strip from x0 to x1 using the 32 by 2 separator texture.
     */
    private void drawSeparator(GuiGraphicsExtractor graphics, Identifier separator, int x0, int x1, int y) {
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                separator,
                x0,
                y,
                0.0F,
                0.0F,
                x1 - x0,
                SEPARATOR_HEIGHT,
                SEPARATOR_TEXTURE_WIDTH,
                SEPARATOR_TEXTURE_HEIGHT
        );
    }

    /**
     * Draws a translucent track over the whole content band and the thumb on top of it at the
     * current offset.
     */
    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        int x = this.panelRight - SCROLLBAR_RIGHT_MARGIN;
        int trackTop = this.contentTop;
        int trackBottom = this.contentBottom;
        graphics.fill(x, trackTop, x + SCROLLBAR_WIDTH, trackBottom, 0x66000000);
        int thumbHeight = scrollbarThumbHeight();
        int thumbOffset = scrollbarThumbOffset();
        graphics.fill(
                x,
                trackTop + thumbOffset,
                x + SCROLLBAR_WIDTH,
                trackTop + thumbOffset + thumbHeight,
                0xFFAAAAAA
        );
    }

    /**
     * Commits typed text before saving, so edits not yet committed are saved too; configs that are
     * read-only are not saved.
     */
    @Override
    public void onClose() {
        commitEditBoxes();
        for (Config config : this.configs) {
            if (isConfigEditable(config)) {
                config.save();
            }
        }
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * One layout line: a category header with optional comment, a value row with its editor
     * widget, or a list row backed by an ArrayEditor. Non-static so list rows can ask the screen's
     * arrayEditors map for their height.
     */
    private final class Row {
        private final String label;
        private final @Nullable String comment;
        private final @Nullable AbstractWidget widget;
        private final @Nullable ListValue<?> arrayValue;
        private final @Nullable ConfigValue<?, ?> value;
        private final boolean header;
        /**
         * Unscrolled top, written by updateWidgetPositions and read by rendering.
         */
        private int baseY;
        private int spacingAfter;

        private Row(
                String label,
                @Nullable String comment,
                @Nullable AbstractWidget widget,
                @Nullable ListValue<?> arrayValue,
                @Nullable ConfigValue<?, ?> value,
                boolean header
        ) {
            this.label = label;
            this.comment = comment;
            this.widget = widget;
            this.arrayValue = arrayValue;
            this.value = value;
            this.header = header;
        }

        /**
         * Headers are 24 pixels, or 40 with a comment; list rows grow with their entry count;
         * other rows are one ROW_HEIGHT.
         */
        private int height() {
            if (this.header) {
                return this.comment == null ? 24 : 40;
            }
            if (this.arrayValue != null) {
                ArrayEditor editor = arrayEditors.get(this.arrayValue);
                return editor == null ? SSCLConfigScreen.ROW_HEIGHT : editor.height();
            }
            return SSCLConfigScreen.ROW_HEIGHT;
        }
    }

    /**
     * A tab button that keeps its manager and tab so a click can select the tab, and that clips
     * unselected tabs so the separator under them stays visible.
     */
    private final class SSCLTabButton extends MenuTabBar.MenuTabButton {
        private final TabManager tabManager;
        private final ConfigTab tab;

        private SSCLTabButton(TabManager tabManager, ConfigTab tab, int width, int height) {
            super(tabManager, tab, width, height);
            this.tabManager = tabManager;
            this.tab = tab;
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            if (isSelected()) {
                super.extractWidgetRenderState(graphics, mouseX, mouseY, delta);
            } else {
                // Clip the bottom edge of unselected tabs so the header separator shows through.
                graphics.enableScissor(getX(), getY(), getRight(), getBottom() - TAB_SPRITE_VISIBLE_BOTTOM_OFFSET);
                // With a 24-pixel tab and a 2-pixel offset, only the top 22 pixels are drawn,
                // leaving the separator strip at 22 to 24 uncovered.
                super.extractWidgetRenderState(graphics, mouseX, mouseY, delta);
                graphics.disableScissor();
            }
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            super.onClick(event, doubleClick);
            // Selecting through the manager lays out the new tab, and its doLayout then switches
            // the screen to that config.
            this.tabManager.setCurrentTab(this.tab, true);
        }
    }

    /**
     * Binds a tab to a config index; laying out the tab is the hook that switches the screen's
     * content to that config.
     */
    private final class ConfigTab extends GridLayoutTab {
        private final int index;

        private ConfigTab(int index) {
            super(configTabName(configs.get(index)));
            this.index = index;
        }

        @Override
        public Component getTabExtraNarration() {
            return Component.translatable("narration.sscl.config_tab", configTabName(configs.get(this.index)));
        }

        @Override
        public void doLayout(ScreenRectangle screenRectangle) {
            super.doLayout(screenRectangle);
            // selectConfig returns early for the active index, so repeated layouts of the same tab
            // do not rebuild the content.
            selectConfig(this.index);
        }
    }

    /**
     * Names a tab after its config file: the part after the last slash, without a .toml suffix,
     * turned into a title, so sscl/client_settings.toml gives Client Settings. When nothing
     * remains, the config's side supplies a translated name.
     */
    private Component configTabName(Config config) {
        String file = config.relativeFile();
        int slash = file.lastIndexOf('/');
        String base = slash >= 0 ? file.substring(slash + 1) : file;
        if (base.endsWith(".toml")) {
            base = base.substring(0, base.length() - 5);
        }
        if (base.isEmpty()) {
            return switch (config.side()) {
                case CLIENT -> Component.translatable("tab.sscl.client");
                case SERVER -> Component.translatable("tab.sscl.server");
                case COMMON -> Component.translatable("tab.sscl.common");
            };
        }
        return Component.literal(displayName(base));
    }

    /**
     * Edits one list value as an add button on the first line and one text box with a remove
     * button per element below it. boxes and removeButtons are parallel lists whose entries share
     * an index; text is written back to the value only in commit.
     */
    private final class ArrayEditor {
        private final Config config;
        private final ListValue<?> value;
        private final List<EditBox> boxes = new ArrayList<>();
        private final List<Button> removeButtons = new ArrayList<>();
        private final Button addButton;
        private final int x;
        private final int width;

        private ArrayEditor(Config config, ListValue<?> value, int x, int width) {
            this.config = config;
            this.value = value;
            this.x = x;
            this.width = width;
            // The add button is only editor-wide, so it leaves room for the list's reset button on
            // the same line; entry lines use the full width.
            this.addButton = Button.builder(Component.translatable("button.sscl.add"), ignored -> addEntry())
                    .bounds(x, 0, editorWidth, 20)
                    .build();
            this.addButton.active = isConfigEditable(config);
            applyTooltip(this.addButton, value);
            addContentWidget(this.addButton);
            // Entries are built from the value's current elements in order.
            for (Object element : value.get()) {
                addExistingEntry(formatArrayElement(element));
            }
        }

        /**
         * Adds a box and its remove button at the same index, keeping both lists aligned, and
         * registers both as content widgets.
         */
        private void addExistingEntry(String text) {
            EditBox editBox = createEditBox(text);
            Button removeButton = createRemoveButton();
            this.boxes.add(editBox);
            this.removeButtons.add(removeButton);
            addContentWidget(editBox);
            addContentWidget(removeButton);
        }

        /**
         * The new entry holds only text until the next commit, so the value and its reset button
         * stay unchanged; positions are redone because the row grows by one line.
         */
        private void addEntry() {
            if (!isConfigEditable(this.config)) {
                return;
            }
            addExistingEntry(defaultElementText(this.value.elementType()));
            updateWidgetPositions();
        }

        /**
         * Entries are indented 12 pixels and leave room for the remove button. With an editor
         * width of 366, the box is 328 wide and ends 4 pixels before the remove button.
         */
        private EditBox createEditBox(String text) {
            int editX = this.x + ARRAY_INDENT;
            int inputAreaWidth = Math.max(48, this.width - ARRAY_INDENT);
            int editWidth = Math.max(32, inputAreaWidth - ARRAY_REMOVE_WIDTH - ARRAY_GAP);
            EditBox editBox = new EditBox(
                    font,
                    editX,
                    0,
                    editWidth,
                    20,
                    Component.literal(displayName(this.value.key()))
            );
            editBox.setMaxLength(256);
            editBox.setValue(text);
            editBox.setTextColor(DEFAULT_TEXT_COLOR);
            editBox.active = isConfigEditable(this.config);
            // Typing clears the red colour left by a failed commit.
            editBox.setResponder(ignored -> editBox.setTextColor(DEFAULT_TEXT_COLOR));
            applyTooltip(editBox, this.value);
            return editBox;
        }

        private Button createRemoveButton() {
            // The click handler needs the button itself to look up its current index.
            Button[] self = new Button[1];
            // The index is looked up when clicked, because earlier removals shift later entries
            // down.
            self[0] = Button.builder(Component.literal("\u00d7"), ignored -> removeEntry(this.removeButtons.indexOf(self[0])))
                    .bounds(this.x + this.width - ARRAY_REMOVE_WIDTH, 0, ARRAY_REMOVE_WIDTH, 20)
                    .build();
            self[0].active = isConfigEditable(this.config);
            self[0].setTooltip(Tooltip.create(Component.translatable("tooltip.sscl.remove_element")));
            return self[0];
        }

        /**
         * Removes one entry's widgets and shrinks the row; a removed button's stale index of -1
         * falls outside the range and is ignored. The value itself changes only on the next
         * commit.
         */
        private void removeEntry(int index) {
            if (!isConfigEditable(this.config) || index < 0 || index >= this.boxes.size()) {
                return;
            }
            EditBox box = this.boxes.remove(index);
            Button removeButton = this.removeButtons.remove(index);
            removeContentWidget(box);
            removeContentWidget(removeButton);
            updateWidgetPositions();
        }

        /**
         * Example: a row top of 100 puts the add button at 105, the first entry at 135 and the
         * second at 165.
         */
        private void setY(int y) {
            this.addButton.setY(y + WIDGET_TOP_OFFSET);
            for (int i = 0; i < this.boxes.size(); i++) {
                int rowY = y + ROW_HEIGHT * (i + 1) + WIDGET_TOP_OFFSET;
                this.boxes.get(i).setY(rowY);
                this.removeButtons.get(i).setY(rowY);
            }
        }

        /**
         * Must run after setY, since it reads the widgets' new positions.
         */
        private void updateVisibility() {
            this.addButton.visible = isInsideContent(this.addButton.getY(), this.addButton.getHeight());
            for (int i = 0; i < this.boxes.size(); i++) {
                EditBox box = this.boxes.get(i);
                Button removeButton = this.removeButtons.get(i);
                box.visible = isInsideContent(box.getY(), box.getHeight());
                removeButton.visible = isInsideContent(removeButton.getY(), removeButton.getHeight());
            }
        }

        /**
         * One line for the add button plus one per entry; two entries give 90 pixels.
         */
        private int height() {
            return (this.boxes.size() + 1) * ROW_HEIGHT;
        }

        /**
         * Rebuilds all entry widgets from the value, dropping any uncommitted text, then updates
         * editability and layout.
         */
        private void refreshFromConfig() {
            clearEntries();
            for (Object element : this.value.get()) {
                addExistingEntry(formatArrayElement(element));
            }
            refreshEntryState();
            updateWidgetPositions();
        }

        private void refreshEntryState() {
            boolean editable = isConfigEditable(this.config);
            this.addButton.active = editable;
            for (EditBox box : this.boxes) {
                box.active = editable;
            }
            for (Button removeButton : this.removeButtons) {
                removeButton.active = editable;
            }
        }

        /**
         * Removes each entry's widgets from the screen before clearing both lists so none stay
         * registered.
         */
        private void clearEntries() {
            for (EditBox box : List.copyOf(this.boxes)) {
                removeContentWidget(box);
            }
            for (Button removeButton : List.copyOf(this.removeButtons)) {
                removeContentWidget(removeButton);
            }
            this.boxes.clear();
            this.removeButtons.clear();
        }

        /**
         * Writes the boxes back into the list value in order. Blank boxes are removed along with
         * their buttons; boxes that fail to parse stay on screen in red but are left out of the
         * written list. Example with Integer elements and texts 1, blank, x, 3: three boxes
         * remain, x is red, and the value becomes [1, 3].
         */
        private void commit() {
            if (!isConfigEditable(this.config)) {
                return;
            }
            List<EditBox> originalBoxes = List.copyOf(this.boxes);
            List<Button> originalRemoveButtons = List.copyOf(this.removeButtons);
            List<EditBox> keptBoxes = new ArrayList<>();
            List<Button> keptRemoveButtons = new ArrayList<>();
            List<Object> parsedValues = new ArrayList<>();
            for (int i = 0; i < originalBoxes.size(); i++) {
                EditBox box = originalBoxes.get(i);
                Button removeButton = originalRemoveButtons.get(i);
                String text = box.getValue();
                if (text.trim().isEmpty()) {
                    removeContentWidget(box);
                    removeContentWidget(removeButton);
                    continue;
                }
                try {
                    Object parsed = parseArrayElement(this.value.elementType(), text);
                    parsedValues.add(parsed);
                    box.setTextColor(DEFAULT_TEXT_COLOR);
                } catch (RuntimeException exception) {
                    box.setTextColor(ERROR_TEXT_COLOR);
                }
                keptBoxes.add(box);
                keptRemoveButtons.add(removeButton);
            }
            this.boxes.clear();
            this.boxes.addAll(keptBoxes);
            this.removeButtons.clear();
            this.removeButtons.addAll(keptRemoveButtons);
            setListValue(this.value, parsedValues);
            // Blank entries may have been removed, so the row height and reset state are
            // recomputed.
            updateWidgetPositions();
        }
    }

    /**
     * Enums use name() rather than toString(), so parseEnumElement's lookup by name reads the text
     * back.
     */
    private static String formatArrayElement(Object value) {
        if (value instanceof Enum<?> enumValue) {
            return enumValue.name();
        }
        return String.valueOf(value);
    }

    /**
     * Text for a newly added entry by element type; enums start at their first constant. An
     * unsupported type, or a String list, starts blank, and commit drops a blank entry unless text
     * is typed.
     */
    private static String defaultElementText(Class<?> elementType) {
        if (elementType == Boolean.class) {
            return "false";
        }
        if (elementType == Integer.class) {
            return "0";
        }
        if (elementType == Double.class) {
            return "0.0";
        }
        if (elementType == String.class) {
            return "";
        }
        if (elementType.isEnum()) {
            Object[] constants = elementType.getEnumConstants();
            if (constants.length > 0) {
                return ((Enum<?>) constants[0]).name();
            }
        }
        return "";
    }

    /**
     * Parses one list entry by element type. Surrounding spaces are trimmed for every type but
     * String, which keeps its raw text. Booleans accept true or false in any case,
     * Integer.parseInt rejects overflow such as 3000000000, doubles must be finite, and enum names
     * must match exactly. Failures throw, and commit marks the box red.
     */
    private static Object parseArrayElement(Class<?> elementType, String text) {
        String trimmed = text.trim();
        if (elementType == Boolean.class) {
            if (trimmed.equalsIgnoreCase("true")) {
                return true;
            }
            if (trimmed.equalsIgnoreCase("false")) {
                return false;
            }
            throw new IllegalArgumentException("Expected true or false.");
        }
        if (elementType == Integer.class) {
            return Integer.parseInt(trimmed);
        }
        if (elementType == Double.class) {
            double value = Double.parseDouble(trimmed);
            if (!Double.isFinite(value)) {
                throw new IllegalArgumentException("Double value must be finite.");
            }
            return value;
        }
        if (elementType == String.class) {
            return text;
        }
        if (elementType.isEnum()) {
            return parseEnumElement(elementType, trimmed);
        }
        throw new IllegalArgumentException("Unsupported array element type: " + elementType.getName());
    }

    /**
     * The raw cast lets Enum.valueOf accept a type known only at runtime; an unknown name throws
     * IllegalArgumentException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parseEnumElement(Class<?> elementType, String value) {
        return Enum.valueOf((Class) elementType, value);
    }

    /**
     * Captures the list's element type so the parsed elements can be set as a typed list. The
     * per-element cast is unchecked, so it does not verify element types at runtime.
     */
    @SuppressWarnings("unchecked")
    private static <T> void setListValue(ListValue<T> value, List<?> values) {
        List<T> result = new ArrayList<>(values.size());
        for (Object element : values) {
            result.add((T) element);
        }
        value.set(result);
    }
}
