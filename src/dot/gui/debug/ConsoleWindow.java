/*
 * Implements a centred single-line developer console with suggestions, tab completion, clipboard
 * keys and command history. Typed and pasted text is appended to text, and each change re-matches
 * a command through matchCommand. refreshSuggestions then fills entries with either command names
 * or that command's argument items, and _draw lists them below the input box. Tab cycles through
 * entries using tabIndex, which is reset to -1 by any edit. Enter stores the line in a history
 * list shared by all instances and queues the window's close and the command's run on the game
 * state manager. A line that matches no command falls back to granting skill experience.
 */
package dot.gui.debug;

import dot.GameContextService;
import dot.Logger;
import dot.Main;
import dot.data.skills.Skills;
import dot.dev.commands.ConsoleCommand;
import dot.dev.commands.ConsoleCommandBank;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.TextBox;
import dot.interaction.notification.NotificationType;
import dot.player.PlayerExperienceService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.input.KeyObserver;
import dalrovel.input.SystemClipboard;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ConsoleWindow extends Pane implements KeyObserver, ScreenSizeDependent {

    private final ScreenInfo info;
    private final GameContextService service;

    /**
     * The current input line. It is always non-null once the constructor has finished.
     */
    public String text;

    /**
     * The history is static, so it is shared by every console window and survives closing and
     * reopening. It is ordered from oldest to newest.
     */
    private static final ArrayList<String> commandHistory = new ArrayList<>();
    private static final int COMMAND_HISTORY_LIMIT = 50;
    /**
     * A value of 0 means the user is not browsing history. A value of n shows the entry n places
     * from the newest.
     */
    private int historyOffset = 0;

    private ArrayList<String> entries;
    /**
     * A value of -1 means no tab cycle is in progress, so the next Tab rebuilds the entries before
     * it picks one.
     */
    int tabIndex = 0;

    public ConsoleWindow(ScreenInfo info, GameContextService service) {
        super(new Rectangle(0, 0, Utils.uiScale(300), Utils.uiScale(35)));
        this.info = info;
        this.service = service;
        // This centres the fixed-size box. It relies on the width and height passed to super just
        // above.
        resize();

        this.text = "";
        this.entries = new ArrayList<>();
    }

    @Override
    protected void _draw(Graphics2D g) {
        int screenWidth = this.info.getScreenWidth();
        int screenHeight = this.info.getScreenHeight();
        g.setColor(new Color(0, 0, 0, 0.3f));
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(Color.black);
        g.fill(shape);

        int scale10 = Utils.uiScale(10);
        int scale19 = Utils.uiScale(19);
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text17));
        g.drawString(this.text + "|", this.shape.x + scale10, this.shape.y + Utils.uiScale(23));

        {
            if (this.entries == null) {
                return;
            }

            var clone = new ArrayList<>(this.entries);

            int yAt = this.shape.y + this.shape.height + Utils.uiScale(2);
            // This caps the list at the number of 19-unit rows that fit between the box and the
            // bottom of the screen. With 500 units left, ceil(500/19) = 27 rows, even when there
            // are more entries than that.
            int entryLimit = Math.min(clone.size(), (int) Math.ceil((screenHeight - yAt) / (double) scale19));

            var suggestions = clone.stream().limit(entryLimit).collect(Collectors.toCollection(ArrayList::new));

            if (suggestions.isEmpty())
                return;

            g.setColor(Color.black);
            // The backdrop gets 10 extra units because each row is drawn on its baseline after
            // advancing, so the text sits lower than the top of its row.
            int height = scale10 + (suggestions.size() * scale19);
            g.fillRect(this.shape.x, yAt, this.shape.width, height);

            g.setColor(Color.WHITE);
            g.setFont(Utils.uiScale(DefinedFonts.Text15));

            for (var suggestion : suggestions) {
                yAt += scale19;
                g.drawString(suggestion, this.shape.x + scale10, yAt);
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
                // Control or Meta counts as the clipboard modifier, which covers both the usual
                // Ctrl keys and Command-key layouts.
                boolean isClipboardModifier = e.isControlDown() || e.isMetaDown();
		if (isClipboardModifier && e.getKeyCode() == KeyEvent.VK_C) {
                        SystemClipboard.write(text);
                        return true;
                }
		if (isClipboardModifier && e.getKeyCode() == KeyEvent.VK_X) {
                        SystemClipboard.write(text);
                        text = "";
                        tabIndex = -1;
                        entries.clear();
                        return true;
                }
		if (isClipboardModifier && e.getKeyCode() == KeyEvent.VK_V) {
                        paste(SystemClipboard.read());
                        return true;
                }
		// Up steps back to older history entries and Down steps toward newer ones, ending at an
		// empty line.
		if (e.getKeyCode() == KeyEvent.VK_UP) {
			stepHistory(+1);
                        return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			stepHistory(-1);
                        return true;
		}
		// A line of one character or less is ignored, but the key is still consumed.
		if (e.getKeyCode() == '\n') {
			if (this.text.length() > 1) {
				rememberCommand(this.text);
				executeCommand(this.text);
				entries.clear();
			}
                        return true;
		}

		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			if (this.text.length() > 0) {
				this.text = this.text.substring(0, this.text.length() - 1);
                                tabIndex = -1;
			}

			if (this.text.length() > 0) {
				var selectedCommand = this.matchCommand(this.text);
				this.refreshSuggestions(selectedCommand);
			} else {
				this.entries.clear();
			}
                        return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_TAB) {
			var selectedCommand = this.matchCommand(this.text);
			this.performAutoComplete(selectedCommand);
                        return true;
		}
                // Every key press is reported as handled, so no other key observer sees keys while
                // the console is open.
                return true;
    }

    @Override
    public boolean keyTyped(KeyEvent e) {
		int eventId = e.getID();

		// Only KEY_TYPED events add characters. AWT gives these a key code of 0, so the check
		// below also filters out any other event that reaches this method.
		if (eventId != KeyEvent.KEY_TYPED) {
			return false;
		}

		char c = e.getKeyChar();
		int keyCode = e.getKeyCode();

		if (keyCode != 0) {
			return false;
		}

                String input = "" + c;
                // Control and other non-text characters are rejected, so only printable input is
                // appended.
                if (TextBox.nonTextInputPattern.matcher(input).matches()) {
                return false;
                }

		this.text += c;
                tabIndex = -1;

		var selectedCommand = this.matchCommand(this.text);
		this.refreshSuggestions(selectedCommand);
                return true;
    }

    private void paste(String clipboardText) {
        String pasted = TextBox.keepTextInput(clipboardText);
        if (pasted.isEmpty()) {
                return;
        }
        text += pasted;
        tabIndex = -1;
        var selectedCommand = this.matchCommand(this.text);
        this.refreshSuggestions(selectedCommand);
    }

    private void stepHistory(int step) {
        // The offset is clamped between 0 and the history size. With the history [a, b, c], one Up
        // shows c, three Ups show a, and further Ups stay on a.
        this.historyOffset = Math.max(0, Math.min(commandHistory.size(), this.historyOffset + step));
        this.tabIndex = -1;
        if (this.historyOffset == 0) {
                this.text = "";
                this.entries.clear();
                return;
        }
        this.text = commandHistory.get(commandHistory.size() - this.historyOffset);
        var selectedCommand = this.matchCommand(this.text);
        this.refreshSuggestions(selectedCommand);
    }

    private void rememberCommand(String command) {
        // Removing an existing copy first moves a repeated command to the newest position instead
        // of storing it twice. When the list passes 50 entries, the oldest one is dropped.
        commandHistory.remove(command);
        commandHistory.add(command);
        if (commandHistory.size() > COMMAND_HISTORY_LIMIT) {
                commandHistory.remove(0);
        }
        this.historyOffset = 0;
    }

    private void executeCommand(String text) {
        Main gameStateManager = this.service.gameStateManager;
        PlayerExperienceService playerExperienceService = this.service.playerExperienceService;

        // The close is queued before the command, so the window is gone by the time the command
        // runs.
        gameStateManager.onNext(this::close);

        String[] split = StringUtils.splitWhitespace(text);

        if (split.length > 0) {
            split[0] = split[0].toLowerCase();
        }

        // Command resolution uses the raw text. The lower-cased first word is used only by the
        // skill fallback below.
        ConsoleCommandBank.ResolvedCommand resolved = ConsoleCommandBank.instance.resolve(text);
        if (resolved != null) {
                // Running the command later on the game state manager means its exceptions are
                // logged and shown as a notification instead of escaping from the key handler.
                gameStateManager.onNext(() -> {
                    try {
                        resolved.command().execute(service, resolved.params());
                    } catch (Exception ex) {
                        Logger.exception(ex);
                        this.service.notificationService.addMessage("Command failed: " + ex, NotificationType.Standard);
                    }
                });
            return;
        }

        String command = "";
        if (split.length > 0) {
            command = split[0];
        }

        // If the first word starts with any skill key, that skill gains 100 experience. Only the
        // first match in map iteration order applies.
        for (var skill : Skills.map.entrySet()) {
            // prefix match on skill key
            if (command.startsWith(skill.getKey())) {
                playerExperienceService.gainExperience(skill.getValue(), 100, LocalizableText.T("cheating"));
                return;
                
            }
        }
    }


    /**
     * Tab completes command names when no command matches or when the text is exactly a command
     * name. It completes arguments only after a command and a space.
     */
    private void performAutoComplete(ConsoleCommand selectedCommand) {
        if (selectedCommand == null) {
            this.autoCompleteCommand();
            return;
        }

        if (this.text.equals(selectedCommand.command)) {
            this.autoCompleteCommand();
            return;
        }

        ArrayList<String> autoCompleteItems = selectedCommand.autoCompleteItems();
        if (autoCompleteItems != null) {
            this.autoComplete(selectedCommand.command, autoCompleteItems);
        }
    }

    private void refreshSuggestions(ConsoleCommand selectedCommand) {
        if (selectedCommand == null) {
            this.refreshCommandEntries();
            return;
        }

        if (this.text.equals(selectedCommand.command)) {
            this.refreshCommandEntries();
            return;
        }

        var autoCompleteItems = selectedCommand.autoCompleteItems();
        this.refreshArgumentEntries(selectedCommand.command, autoCompleteItems);
    }

    private ConsoleCommand matchCommand(String text) {
        Collection<ConsoleCommand> commands = ConsoleCommandBank.instance.consoleCommands.values();

        for (var command : commands) {
            // An exact match wins. Otherwise the longest command followed by a space that prefixes
            // the text is used, so with "give" and "give item", the text "give item sword" selects
            // "give item".
            if (this.text.equals(command.command)) {
                return command;
            }
        }

        ConsoleCommand longest = null;
        for (var command : commands) {
            if (!this.text.startsWith(command.command + " ")) {
                continue;
            }

            if (longest != null && command.command.length() <= longest.command.length()) {
                continue;
            }

            longest = command;
        }

        return longest;
    }

    private void autoCompleteCommand() {
        if (this.entries == null) {
            return;
        }

        if (this.entries.isEmpty()) {
            return;
        }

        // While a cycle is active, each Tab advances through entries, wrapping from the last entry
        // back to the first, without refreshing the list.
        if (this.tabIndex > -1) {
            this.tabIndex++;
            if (this.tabIndex > this.entries.size() - 1) {
                this.tabIndex = 0;
            }
            this.text = this.entries.get(tabIndex);
            return;
        }

        this.refreshCommandEntries();

        if (this.entries.size() > 0) {
            this.tabIndex = 0;
            this.text = this.entries.get(tabIndex);
        }
    }

    private void refreshEntries(Collection<String> entries, String text) {
        // Matching ignores case and leading spaces. Names that start with the text are listed
        // first, followed by names that only contain it. Empty text matches every name.
        String textStr = text.stripLeading().toLowerCase();

        // The list is replaced rather than cleared, so earlier references to the old list do not
        // change.
        this.entries = new ArrayList<>();
        var entriesContains = new ArrayList<String>();

        for (String entry : entries) {
            String entryStr = entry.toLowerCase();

            if (entryStr.startsWith(textStr)) {
                this.entries.add(entry);
                continue;
            }

            if (entryStr.contains(textStr)) {
                entriesContains.add(entry);
            }
        }

        this.entries.addAll(entriesContains);
    }

    private void refreshCommandEntries() {
        List<String> commands = ConsoleCommandBank.instance.consoleCommands.values().stream().map(p -> p.command)
                .toList();
        this.refreshEntries(commands, this.text);
    }

    private void autoComplete(String name, ArrayList<String> items) {
        // Argument completion waits until something follows the command name, which is at least
        // the separating space.
        if (this.text.length() <= name.length()) {
            return;
        }

        if (this.tabIndex > -1) {
            this.tabIndex++;
            if (this.tabIndex > this.entries.size() - 1) {
                this.tabIndex = 0;
            }
            // Each Tab rebuilds the line as the command name, a space and the next argument entry.
            this.text = name + " " + this.entries.get(tabIndex);
            return;
        }

        this.refreshArgumentEntries(name, items);

        if (this.entries.size() > 0) {
            this.tabIndex = 0;
            this.text = name + " " + this.entries.get(tabIndex);
        }
    }

    private void refreshArgumentEntries(String name, ArrayList<String> items) {
        if (items == null) {
            this.entries.clear();
            return;
        }

        // The remainder keeps its leading space, which refreshEntries strips before matching.
        String text = this.text.substring(name.length());
        this.refreshEntries(items, text);
    }

    @Override
    public void resize() {
        // This re-centres the box on the current screen size without changing its size.
        this.shape.x = (int) Math.round((this.info.getScreenWidth() - shape.width) / 2.0);
        this.shape.y = (int) Math.round((this.info.getScreenHeight() - shape.height) / 2.0);
    }
}
