/*
 * Builds a modal chooser that shows each player of a Vector as one list row, and can add a
 * casualty code in brackets to each row. Both public constructors lead to the private one, which
 * builds the rows and the OK and Cancel buttons. Showing the dialog blocks the caller until either
 * button hides it. Afterwards isConfirmed tells whether OK was pressed with a row selected.
 * getSelectedPlayer and getInjury map the selected row's index back into the players Vector and
 * the injuries array, so row i, element i and injuries[i] always belong together.
 */
package garrivik;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog in which the coach picks one player from a list: the player to heal with the
 * apothecary, or the one to get a rune or an item.
 */
public class HandicapDialog extends JDialog
{
	/**
	 * Row i of the list is element i, so this Vector must not change while the dialog is in use.
	 */
	private Vector players;
	private String[] injuries;
	private JList list;
	/**
	 * Only the OK button sets this; Cancel leaves it as it was.
	 */
	private boolean confirmed = false;

	/**
	 * injuries is a comma list of casualty codes ("BH,SI,RIP"), one for each player in order.
	 */
	public HandicapDialog(Game game, String title, Vector players, String injuries)
	{
		// split keeps any spaces around the codes: "BH, SI" gives " SI", which only getInjury
		// trims. Row 0 is selected at the start.
		this(game, title, players, injuries == null ? null : injuries.split(","), 0);
	}

	/**
	 * selected is the row chosen at the start; the list carries no injuries, whatever showInjuries
	 * says.
	 */
	public HandicapDialog(Game game, String title, Vector players, int selected, boolean showInjuries)
	{
		// No injuries are passed, so getInjury always returns -1 for a dialog made here.
		this(game, title, players, (String[])null, selected);
	}

	private HandicapDialog(Game game, String title, Vector players, String[] injuries, int selected)
	{
		// A modal dialog, so setVisible(true) does not return until OK or Cancel hides it again.
		super(game, title, true);
		this.players = players;
		this.injuries = injuries;

		Vector rows = new Vector();

		for (int i = 0; i < players.size(); i++)
		{
			Player p = (Player)players.elementAt(i);
			// Only the id's last two digits are shown: 112 gives "#12" and 7 gives "#7".
			String row = "#" + (p.id % 100) + " " + p.name;

			// An injuries array shorter than the Vector leaves the later rows without a code and
			// throws nothing.
			if (injuries != null && i < injuries.length)
			{
				row += " (" + injuries[i] + ")";
			}
			rows.addElement(row);
		}

		list = new JList(rows);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// A negative or too-large index leaves nothing selected, so an immediate OK confirms
		// nothing.
		if (selected >= 0 && selected < rows.size())
		{
			list.setSelectedIndex(selected);
		}

		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			// OK with no row selected still closes the dialog, but isConfirmed then returns false.
			confirmed = list.getSelectedIndex() != -1;
			setVisible(false);
		});
		cancel.addActionListener(e -> setVisible(false));

		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(game);
	}

	/** True when the coach pressed OK with a player selected. */
	public boolean isConfirmed()
	{
		return confirmed;
	}

	/** The chosen player, or null. */
	public Player getSelectedPlayer()
	{
		// This reads the list's current selection whether OK or Cancel was pressed, so a caller
		// should check isConfirmed first.
		int i = list.getSelectedIndex();
		return (i == -1) ? null : (Player)players.elementAt(i);
	}

	/** The chosen player's casualty code (8 BH, 9 SI, 10 RIP), or -1. */
	public int getInjury()
	{
		int i = list.getSelectedIndex();

		// Covers the dialog with no injuries, no selection, and a selected row past the end of the
		// array.
		if (injuries == null || i < 0 || i >= injuries.length)
		{
			return -1;
		}
		// For example, the second row of "BH, SI" is " SI", which trim turns into "SI" before the
		// lookup.
		return GameUtils.casualtyFromString(injuries[i].trim());
	}
}
