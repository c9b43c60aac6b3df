/*
 * Non-modal 800x600 dialog that shows an HTML file read-only in a scrolling editor pane. The file
 * name is turned into a "file:" URL. Any load failure is swallowed and leaves the pane empty.
 * Closing the window hides and disposes it.
 */
package garrivik;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * JDialog-basert viser for HTML-filer.
 *
 */
public class HelpDialog extends JDialog
{
	JEditorPane editorPane=new JEditorPane();
	JScrollPane scrollPane=new JScrollPane(editorPane);

	public HelpDialog(Frame src,String title,String fileName)
	{
		super(src,title,false);
		setSize(800,600);
		getContentPane().add(scrollPane);
		editorPane.setEditable(false);

		try
		{
			StringBuffer sb_file=new StringBuffer("file:");
			sb_file.append(fileName);
			URL url=new URL(sb_file.toString());
			editorPane.setPage(url);
		}
		catch(Exception e) {}
	}

	protected void processWindowEvent(WindowEvent wev)
	{
		super.processWindowEvent(wev);

		if(wev.getID()==WindowEvent.WINDOW_CLOSING)
		{
			setVisible(false);
			dispose();
		}
	}
}
