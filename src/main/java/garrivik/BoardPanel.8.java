package garrivik;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Board view that answers tackler-count and reach queries from the two 20-slot player tables and
 * fires property-change events for selections, dodges, leaps, ball entry and log lines.
 */
public class BoardPanel extends JPanel implements Rules,
                                                  MouseMotionListener, MouseListener
{
    /**
     * Loaded once from a path relative to the working directory; a missing file yields an icon
     * with no image rather than an exception.
     */
    private static final ImageIcon SELECTED_BALL_ICON = new ImageIcon("./pics/selball3.gif");
    SourceDataLine audioLine = null;
    byte[] cheerData = null;
    /**
     * Both player tables are read for slots 0-19 and need at least 7 columns. A slot is skipped
     * when column 0 is -1 or column 1 is 1, 2 or 6. Columns 2 and 3 hold x and y, and columns 5
     * and 6 are read as 1/0 flags.
     */
    private int[][] ruskie_raw;
    private int[][] t2p_raw;
    private int actionMode2 = 0;
    private Vector pathSquares = new Vector<>();
    private Point actionPoint = new Point(-1, -1);
    private int lastRollA = -1;
    private int lastRollB = -1;
    private int dodgeRow = -1;
    private int dodgeCol = -1;
    private int ballRow = -1;
    private boolean firstTurn = false;
    private String logMessage = "";
    private Vector crowdMembers = null;
    private Vector ballPath = null;
    private boolean confirmed = false;
    private int downs = 3;
    private Point ballSquare = null;
    private boolean compact = true;
    /**
     * cellWidth and cellHeight are about half of cellSize; all three are used as pixel offsets in
     * computeBlockSquares.
     */
    private int cellWidth = 14;
    private int cellHeight = 15;
    private int cellSize = 28;

    public int countTacklersPlain(Point p, int team, int exclude) {
        // -99 never equals a slot index and is below 100, so no blocker is set aside.
        return countTacklersExcept(p, team, exclude, false, -99);
    }

    public int countTacklers(Point p, int team, int exclude, boolean cancel) {
        return countTacklersExcept(p, team, exclude, cancel, -99);
    }

    /**
     * cancel selects which neighbour rule decides whether a tackler counts; alt is a blocker slot
     * kept out of the flagged count.
     */
    public int countTacklersExcept(Point popping, int hoomins, int exclude, boolean cancel, int alt)
    {  ////returns the number of tacklers, -3 when outside the field
        int n,pn,pos,thrn,marks,team;
        int cancellers = 0;
        Point t2p = new Point();
        Point eep = new Point();
        team=0;
        if(isInsideField(popping) == false)
            return(-3);
        // Indices of 100 or more are reduced by 100 once before being compared with slot indices
        // 0-19.
        if(exclude >= 100)
            exclude -= 100;
        if(alt >= 100)
            alt -= 100;
        // hoomins 1 reads tacklers from ruskie_raw and blockers from t2p_raw; hoomins 2 swaps the
        // tables. Any other value behaves like 1.
        if(hoomins == 1)
            team=0;
        else if(hoomins == 2)
            team=1;
        marks = 0;
        for(pn=0; pn < 20; pn++)   ////enumerate tacklers
            {
                if(pn == exclude)
                    continue;
                if(team != 0)
                    {
                        if(t2p_raw[pn][0] == -1)
                            continue;
                        if(t2p_raw[pn][1] == 1)
                            continue;
                        if(t2p_raw[pn][1] == 2)
                            continue;
                        if(t2p_raw[pn][1] == 6)
                            continue;
                        t2p.setLocation(t2p_raw[pn][2],t2p_raw[pn][3]);
                        thrn = 0;
                        if(t2p_raw[pn][5] == 1) thrn = 1;
                    }
                else
                    {
                        if(ruskie_raw[pn][0] == -1)
                            continue;
                        if(ruskie_raw[pn][1] == 1)
                            continue;
                        if(ruskie_raw[pn][1] == 2)
                            continue;
                        if(ruskie_raw[pn][1] == 6)
                            continue;
                        t2p.setLocation(ruskie_raw[pn][2],ruskie_raw[pn][3]);
                        thrn = 0;
                        if(ruskie_raw[pn][5] == 1)
                            thrn = 1;
                    }
                cancellers = 0;
                // Only tacklers at distance 1 from popping and inside the field are examined;
                // cancellers restarts for each one.
                if(distance(popping, t2p) == 1)
                    if(isInsideField(t2p) == true)
                        {
                            n = 0;
                            for(pos=0; pos < 20; pos++)        ////enum blockers
                                {
                                    if(team == 0)
                                        {
                                            if(t2p_raw[pos][0] == -1)
                                                continue;
                                            if(t2p_raw[pos][1] == 1)
                                                continue;
                                            if(t2p_raw[pos][1] == 2)
                                                continue;
                                            if(t2p_raw[pos][1] == 6)
                                                continue;
                                            eep.setLocation(t2p_raw[pos][2],t2p_raw[pos][3]);
                                        }
                                    else
                                        {
                                            if(ruskie_raw[pos][0] == -1)
                                                continue;
                                            if(ruskie_raw[pos][1] == 1)
                                                continue;
                                            if(ruskie_raw[pos][1] == 2)
                                                continue;
                                            if(ruskie_raw[pos][1] == 6)
                                                continue;
                                            eep.setLocation(ruskie_raw[pos][2],ruskie_raw[pos][3]);             ////are enemy players adjacent?
                                        }
                                    if(distance(t2p, eep) == 1)
                                        if(isInsideField(eep) == true)                   ////inside field?
                                            {
                                                // The alt slot still adds to cancellers but never to
                                                // n.
                                                if(alt != pos)
                                                    {
                                                        if(team != 0)
                                                            {
                                                                if(ruskie_raw[pos][6] == 1)
                                                                    n++;
                                                            }
                                                        else
                                                            {
                                                                if(t2p_raw[pos][6] == 1)
                                                                    n++;
                                                            }
                                                    }
                                                cancellers=cancellers+1;
                                            }
                                }

                            if(cancel == false)                           ////cancel adjacent tacklers (only for marks)
                                if(n > 0)
                                    {
                                        // With cancel false a tackler counts when exactly one
                                        // opposing player stands next to it, or when flagged
                                        // neighbours leave at most one unflagged. 2 adjacent with
                                        // 1 flagged gives 1 >= 1, so cancellers becomes 1 and it
                                        // counts; 3 adjacent with 1 flagged gives 1 < 2, so it
                                        // does not.
                                        if(n >= (cancellers-1))
                                            cancellers = 1;
                                    }
                            if(cancel == true)
                                {
                                    // With cancel true the flagged neighbours are subtracted, and
                                    // the tackler counts only when none are left. 3 adjacent with
                                    // 2 flagged leaves 1, so it is not counted.
                                    cancellers=cancellers-n;
                                    if(cancellers < 0) cancellers=0;
                                }

                            ////each tackler is counted at most once
                            if((cancellers == 1 && cancel == false) ||
                               (thrn == 1 && cancel == false) ||
                               (cancellers == 0 && cancel == true))
                                {
                                    marks=marks+1;
                                }
                        }
            }
        return(marks);
    }

    /**
     * Works like countTacklersExcept with cancel false, except that tacklers may stand next to
     * either popping or posTxn.
     */
    public int countSharedTacklers(Point popping, Point posTxn, int hoomins,
                                   int exclude1, int exclude2, int exclude3)
    {  ////returns the number of tacklers, -3 when outside the field
        int n,pn,pos,thrn,marks,team;
        boolean cancel=false;
        int cancellers = 0;
        Point t2p = new Point();
        Point eep = new Point();
        team=0;
        // Either square outside the field gives -3 before any counting.
        if(isInsideField(popping) == false)
            return(-3);
        if(isInsideField(posTxn) == false)
            return(-3);
        if(exclude1 >= 100)
            exclude1 -= 100;
        if(exclude2 >= 100)
            exclude2 -= 100;
        if(exclude3 >= 100)
            exclude3 -= 100;
        if(hoomins == 1)
            team=0;
        else if(hoomins == 2)
            team=1;
        marks = 0;
        for(pn=0; pn < 20; pn++)   ////enumerate tacklers
            {
                if(pn == exclude1)
                    continue;
                if(team != 0)
                    {
                        if(t2p_raw[pn][0] == -1)
                            continue;
                        if(t2p_raw[pn][1] == 1)
                            continue;
                        if(t2p_raw[pn][1] == 2)
                            continue;
                        if(t2p_raw[pn][1] == 6)
                            continue;
                        t2p.setLocation(t2p_raw[pn][2],t2p_raw[pn][3]);
                        thrn = 0;
                        if(t2p_raw[pn][5] == 1) thrn = 1;
                    }
                else
                    {
                        if(ruskie_raw[pn][0] == -1)
                            continue;
                        if(ruskie_raw[pn][1] == 1)
                            continue;
                        if(ruskie_raw[pn][1] == 2)
                            continue;
                        if(ruskie_raw[pn][1] == 6)
                            continue;
                        t2p.setLocation(ruskie_raw[pn][2],ruskie_raw[pn][3]);
                        thrn = 0;
                        if(ruskie_raw[pn][5] == 1)
                            thrn = 1;
                    }
                cancellers = 0;
                // A tackler next to both squares is still examined only once for its slot.
                if((distance(popping, t2p) == 1) || (distance(posTxn, t2p) == 1))
                    if(isInsideField(t2p) == true)
                        {
                            n = 0;
                            for(pos=0; pos < 20; pos++)        ////enum blockers
                                {
                                    if(team == 0)
                                        {
                                            if(t2p_raw[pos][0] == -1)
                                                continue;
                                            if(t2p_raw[pos][1] == 1)
                                                continue;
                                            if(t2p_raw[pos][1] == 2)
                                                continue;
                                            if(t2p_raw[pos][1] == 6)
                                                continue;
                                            eep.setLocation(t2p_raw[pos][2],t2p_raw[pos][3]);
                                        }
                                    else
                                        {
                                            if(ruskie_raw[pos][0] == -1)
                                                continue;
                                            if(ruskie_raw[pos][1] == 1)
                                                continue;
                                            if(ruskie_raw[pos][1] == 2)
                                                continue;
                                            if(ruskie_raw[pos][1] == 6)
                                                continue;
                                            eep.setLocation(ruskie_raw[pos][2],ruskie_raw[pos][3]);             ////are enemy players adjacent?
                                        }
                                    if(distance(t2p, eep) == 1)
                                        if(isInsideField(eep) == true)                   ////inside field?
                                            {
                                                // Unlike countTacklersExcept, blockers in exclude2
                                                // or exclude3 are left out of both cancellers and n.
                                                if(exclude2 != pos)
                                                    if(exclude3 != pos)
                                                        {
                                                            if(team != 0)
                                                                {
                                                                    if(ruskie_raw[pos][6] == 1)
                                                                        n++;
                                                                }
                                                            else
                                                                {
                                                                    if(t2p_raw[pos][6] == 1)
                                                                        n++;
                                                                }
                                                            cancellers=cancellers+1;
                                                        }
                                            }
                                }


                            // cancel is always false here, so a tackler counts when every adjacent
                            // blocker is flagged, or when its column 5 flag is set. That includes
                            // a tackler with no adjacent blocker (0 - 0 = 0). 2 adjacent with 2
                            // flagged gives 0, so it counts.
                            cancellers=cancellers-n;
                            if(cancellers < 0)
                                cancellers=0;
                                   {
                                    ////each tackler is counted at most once
                                    if((cancellers == 0 && cancel == false) ||
                                       (thrn == 1 && cancel == false) ||
                                       (cancellers == 0 && cancel == true))
                                        {
                                            marks=marks+1;
                                        }
                                }
                        }
            }
        return(marks);
    }

    /**
     * Works like countTacklersExcept with cancel false, except that two tackler slots can be
     * skipped.
     */
    public int countTacklersAvoiding(Point popping, int hoomins, int exclude1, int exclude2, int exclude3)
    {  ////returns the number of tacklers, -3 when outside the field
        int n,pn,pos,thrn,marks,team;
        boolean cancel=false;
        int cancellers = 0;
        Point t2p = new Point();
        Point eep = new Point();
        team=0;
        if(isInsideField(popping) == false)
            return(-3);
        if(exclude1 >= 100)
            exclude1 -= 100;
        if(exclude2 >= 100)
            exclude2 -= 100;
        if(exclude3 >= 100)
            exclude3 -= 100;
        if(hoomins == 1)
            team=0;
        else if(hoomins == 2)
            team=1;
        marks = 0;
        for(pn=0; pn < 20; pn++)   ////enumerate tacklers
            {
                // exclude1 and exclude2 both remove tacklers; exclude3 only keeps a blocker out of
                // n.
                if(pn == exclude1)
                    continue;
                if(pn == exclude2)
                    continue;
                if(team != 0)
                    {
                        if(t2p_raw[pn][0] == -1)
                            continue;
                        if(t2p_raw[pn][1] == 1)
                            continue;
                        if(t2p_raw[pn][1] == 2)
                            continue;
                        if(t2p_raw[pn][1] == 6)
                            continue;
                        t2p.setLocation(t2p_raw[pn][2],t2p_raw[pn][3]);
                        thrn = 0;
                        if(t2p_raw[pn][5] == 1) thrn = 1;
                    }
                else
                    {
                        if(ruskie_raw[pn][0] == -1)
                            continue;
                        if(ruskie_raw[pn][1] == 1)
                            continue;
                        if(ruskie_raw[pn][1] == 2)
                            continue;
                        if(ruskie_raw[pn][1] == 6)
                            continue;
                        t2p.setLocation(ruskie_raw[pn][2],ruskie_raw[pn][3]);
                        thrn = 0;
                        if(ruskie_raw[pn][5] == 1)
                            thrn = 1;
                    }
                cancellers = 0;
                if(distance(popping, t2p) == 1)
                    if(isInsideField(t2p) == true)
                        {
                            n = 0;
                            for(pos=0; pos < 20; pos++)        ////enum blockers
                                {
                                    if(team == 0)
                                        {
                                            if(t2p_raw[pos][0] == -1)
                                                continue;
                                            if(t2p_raw[pos][1] == 1)
                                                continue;
                                            if(t2p_raw[pos][1] == 2)
                                                continue;
                                            if(t2p_raw[pos][1] == 6)
                                                continue;
                                            eep.setLocation(t2p_raw[pos][2],t2p_raw[pos][3]);
                                        }
                                    else
                                        {
                                            if(ruskie_raw[pos][0] == -1)
                                                continue;
                                            if(ruskie_raw[pos][1] == 1)
                                                continue;
                                            if(ruskie_raw[pos][1] == 2)
                                                continue;
                                            if(ruskie_raw[pos][1] == 6)
                                                continue;
                                            eep.setLocation(ruskie_raw[pos][2],ruskie_raw[pos][3]);
                                        }
                                    if(distance(t2p, eep) == 1)
                                        if(isInsideField(eep) == true)
                                            {
                                                // exclude3 still adds to cancellers, as alt does in
                                                // countTacklersExcept.
                                                if(exclude3 != pos)
                                                    {
                                                        if(team != 0)
                                                            {
                                                                if(ruskie_raw[pos][6] == 1)
                                                                    n++;
                                                            }
                                                        else
                                                            {
                                                                if(t2p_raw[pos][6] == 1)
                                                                    n++;
                                                            }
                                                    }
                                                cancellers=cancellers+1;
                                            }
                                }

                            {
                                if(cancel == false)                           ////cancel adjacent tacklers (only for marks)
                                    if(n > 0)
                                        {
                                            if(n >= (cancellers-1))
                                                cancellers = 1;
                                        }
                            }
                            if(cancel == true)                   ////cancel n of tacklers with blocks (only for blocks)
                                {
                                    cancellers=cancellers-n;
                                    if(cancellers < 0) cancellers=0;
                                }

                            ////each tackler is counted at most once
                            if((cancellers == 1 && cancel == false) ||
                               (thrn == 1 && cancel == false) ||
                               (cancellers == 0 && cancel == true))
                                {
                                    marks=marks+1;
                                }
                        }
            }
        return(marks);
    }


    public void setConfirmed(boolean param) {
        this.confirmed = param;
    }
    public boolean isConfirmed() {
        return(this.confirmed);
    }

    /**
     * True when any crowdMembers square is strictly closer than max; false when the list is null
     * or empty.
     */
    public boolean hasThreatWithin(Point pos0, int max) {
        int dist;
        if(crowdMembers == null) return(false);
        if(crowdMembers.isEmpty()) return(false);
        for(Enumeration e = crowdMembers.elements(); e.hasMoreElements();) {
            dist = distance(pos0, (Point) e.nextElement());
            if(dist < max) return(true);
        }
        return(false);
    }

    public boolean isThreatened(Point pos0) {
        int dist;
        if(crowdMembers == null) return(false);
        if(crowdMembers.isEmpty()) return(false);

        for(Enumeration e = crowdMembers.elements(); e.hasMoreElements();) {
            Point pos1 = (Point) e.nextElement();
            // A square offset exactly 3 on both axes is settled only by cellDistance, and only
            // when compact is false. In compact mode it never counts, and it never reaches the
            // distance check below.
            if(Math.abs(pos0.x - pos1.x) == 3 && Math.abs(pos0.y - pos1.y) == 3) {
                if(compact == false) {
                    if(cellDistance(pos0, pos1) <= 140) return(true);
                    if(cellDistance(pos0, pos1) <= 91) return(true);
                }
                continue;
            }
            // Every other square counts when distance() is 3 or less.
            dist =  this.distance(pos0, pos1);
            if(dist <= 3) return(true);
        }
        return(false);
    }

    public boolean isWithinReach(Point pos0, Point pos1) {
        int dist;

        // Same rule as isThreatened, applied to one pair of squares.
        if(Math.abs(pos0.x - pos1.x) == 3 && Math.abs(pos0.y - pos1.y) == 3) {
            if(compact == false) {
                if(cellDistance(pos0, pos1) <= 140) return(true);
                if(cellDistance(pos0, pos1) <= 91) return(true);
            }
            return(false);
        }
        dist =  this.distance(pos0, pos1);
        if(dist <= 3) return(true);
        return(false);
    }

    public void setStrength(int value) {
        this.downs = value;
    }

    /**
     * setBall and setBallSquare write the same field and both repaint.
     */
    public void setBall(Point target) {
        this.ballSquare = target;
        this.repaint();
    }

    public Point getBall() {
        return(this.ballSquare);
    }

    public Point getBallSquare() {
        return(this.ballSquare);
    }

    public void setBallSquare(Point pos) {
        this.ballSquare = pos;
        this.repaint();
    }

    /**
     * With both lists null, hasThreatWithin and isThreatened return false until the next
     * computeBlockSquares.
     */
    public void clearPaths() {
        if(this.crowdMembers != null) crowdMembers.clear();
        crowdMembers = null;
        if(this.ballPath != null) ballPath.clear();
        ballPath = null;
    }

    /**
     * ballPath is null until computeBlockSquares passes its field checks and again after
     * clearPaths, so callers must not ask before then.
     */
    public boolean isHighlighted(Point target) {
        return(ballPath.contains(target));
    }

    /**
     * Rebuilds crowdMembers (crossed squares plus free neighbours of both ends) and ballPath
     * (crossed squares only) for a line from pos0 to pos1.
     */
    public void computeBlockSquares(Point pos0, Point pos1) {
        Rectangle bounds, targetBounds;
        Point p10 = new Point();
        Point p11 = new Point();
        Point p20 = new Point();
        Point p21 = new Point();
        int angle;
        int team;
        Point origin, dst;
        Point tmp;
        int off;

        // Either end outside the field returns before the lists are touched, so earlier results
        // stay in place, or stay null.
        if(isInsideField(pos0) == false) return;
        if(isInsideField(pos1) == false) return;
        if(this.crowdMembers == null) {
            crowdMembers = new Vector();
        } else crowdMembers.clear();

        if(this.ballPath == null) {
            ballPath = new Vector();
        } else ballPath.clear();

        team = getPlayerAt(pos0);               //////team-mates

        bounds = getSquareBounds(pos0);
        targetBounds = getSquareBounds(pos1);

        ////reference point inside the start square
        origin = new Point();
        // cellWidth is added on both axes, so the reference point sits 14 pixels right of and
        // below the square's corner.
        origin.x = bounds.x + cellWidth;
        origin.y = bounds.y + cellWidth;

        ////reference point inside the target square
        dst = new Point();
        dst.x = targetBounds.x + cellWidth;
        dst.y = targetBounds.y + cellWidth;

        // angle is an int and every band edge below ends in .5, so each value from 0 to 359, and
        // any negative value, lands in exactly one branch.
        angle = angleBetween(origin,dst);

        ////two side lines parallel to the origin-dst line, chosen by direction
        off=24;
        // off is how far the two side lines sit from the centre line: 24 pixels, or 14 in compact
        // mode.
        if(compact == true) off=14;

        if(angle>(90*1.75) && angle<(90*2.25))
            {
                p10.x = origin.x+-cellSize;
                p10.y = origin.y+off;
                p11.x = dst.x+cellSize;
                p11.y = dst.y+off;
                p20.x = origin.x+-cellSize;
                p20.y = origin.y+-off;
                p21.x = dst.x+cellSize;
                p21.y = dst.y+-off;
            }
        else
            if(angle > (90*.75) && angle<(90*1.25))
                {
                    p10.x = origin.x+off;
                    p10.y = origin.y+-cellSize;
                    p11.x = dst.x+off;
                    p11.y = dst.y+cellSize;

                    p20.x = origin.x+-off;
                    p20.y = origin.y+-cellSize;
                    p21.x = dst.x+-off;
                    p21.y =dst.y+cellSize;
                }
            else
                if(angle > (90*2.75) && angle<(90*3.25))
                    {
                        p10.x = origin.x+off;
                        p10.y = origin.y+cellSize;

                        p11.x = dst.x+off;
                        p11.y = dst.y+-cellSize;

                        p20.x = origin.x+-off;
                        p20.y = origin.y+cellSize;

                        p21.x = dst.x+-off;
                        p21.y = dst.y+-cellSize;
                    }
                else
                    if((angle > 22.5 && angle < 67.5)||    ////  diagonal
                       (angle > 202.5 && angle < 247.5))
                        {
                            // In the diagonal bands the side lines are shifted by cellHeight (15)
                            // one way and cellWidth (14) the other, about half of cellSize.
                            p10.x = origin.x+-cellHeight;
                            p10.y = origin.y+-cellHeight;

                            p11.x = dst.x+-cellHeight;
                            p11.y = dst.y+-cellHeight;

                            p20.x = origin.x+cellWidth;
                            p20.y = origin.y+cellWidth;

                            p21.x = dst.x+cellWidth;
                            p21.y = dst.y+cellWidth;
                        }
                    else
                        if((angle > 292.5 && angle < 337.5)||   ////  other diagonal
                           (angle > 112.5 && angle < 157.5))
                            {
                                p10.x = origin.x+cellWidth;
                                p10.y = origin.y+-cellHeight;

                                p11.x = dst.x+cellWidth;
                                p11.y = dst.y+-cellHeight;

                                p20.x = origin.x+-cellHeight;
                                p20.y = origin.y+cellWidth;

                                p21.x = dst.x+-cellHeight;
                                p21.y = dst.y+cellWidth;
                            }
                        else
                            if(angle < 22.5 || angle > 337.5)
                                {
                                    p10.x = origin.x+cellSize;
                                    p10.y = origin.y+off;

                                    p11.x = dst.x+-cellSize;
                                    p11.y = dst.y+off;

                                    p20.x = origin.x+cellSize;
                                    p20.y = origin.y-off;

                                    p21.x = dst.x+-cellSize;
                                    p21.y = dst.y+-off;
                                }

        Point posTxn = new Point();
        Rectangle2D box = new Rectangle();

        firstTurn = false;

        ////scan the field squares x=2..27, y=0..14
        for(int m = 2; m < 28; m++) {
            for(int n = 0; n < 15; n++) {
                posTxn.x = m;
                posTxn.y = n;

                box = this.getSquareBounds(posTxn);

                if( box.intersectsLine(origin.x, origin.y, dst.x, dst.y) == true ||
                box.intersectsLine(p10.x, p10.y, p11.x, p11.y) == true ||
                box.intersectsLine(p20.x, p20.y, p21.x, p21.y) == true) {
                    getSquareRelation(team, posTxn);
                    // The two end squares never enter either list.
                    if(posTxn.equals(pos0) == true || posTxn.equals(pos1) == true) continue;
                    if(crowdMembers.contains(posTxn) == false) {
                        // posTxn is reused on every pass, so a clone is stored; adding posTxn
                        // itself would leave every entry aliasing one changing point. contains()
                        // compares by value, so each square is stored once.
                        tmp = (Point) posTxn.clone();
                        crowdMembers.add(tmp);
                    }
                    if(ballPath.contains(posTxn) == false) {
                        tmp = (Point) posTxn.clone();
                        ballPath.add(tmp);
                    }
                }
            }
        }

        posTxn = new Point(-1, -1);

        ////add the free squares around both ends
        for(int m = 0; m < 2; m++) {
            Point pos2;
            if(m == 0) pos2 = pos0;
            else pos2 = pos1;
            for(int n = -1; n < 2; n++) {
                for(int u = -1; u < 2; u++) {
                    posTxn.x = pos2.x+n;
                    posTxn.y = pos2.y+u;
                    // Only the up to 8 neighbours inside x 2-27 and y 0-14 for which
                    // getSquareRelation returns -1 are added, and only to crowdMembers.
                    if(posTxn.equals(pos2) == true) continue;
                    if(posTxn.x <= 1 || posTxn.x >= 28) continue;
                    if(posTxn.y <= -1 || posTxn.y >= 15) continue;
                    if(getSquareRelation(team, posTxn) != -1) continue;
                    if(crowdMembers.contains(posTxn) == false) {
                        this.crowdMembers.add((Point) posTxn.clone());
                    }
                }
            }
        }
    }

    public void addSelectedSquare(Point pos) {
        // The point is stored as passed, not cloned, so callers must not change it afterwards.
        // Duplicates are ignored, and repaint happens only on a change.
        if(pathSquares.contains(pos) == false) {
            pathSquares.addElement(pos);
            this.repaint();
        }
    }

    public void removeSelectedSquare(Point pos) {
        if(pathSquares.contains(pos) == true) {
            pathSquares.removeElement(pos);
            this.repaint();
        }
    }

    public void clearSelectedSquares() {
        pathSquares.clear();
        this.repaint();
    }

    /**
     * Moves one square from the anchor by numpad key: 8 and 2 change y by -1 and +1, 4 and 6
     * change x by -1 and +1, and the corner keys change both. The result is reported only if it is
     * among pathSquares.
     */
    public void selectInDirection(int angle) {
        Point newPos;
        Point pos2;
        int team;
        // Modes 0, 1 and 2 ignore direction keys.
        if(actionMode2 == 0 ||
           actionMode2 == 2 ||
           actionMode2 == 1) return;
        // Modes 11 and 14 start from actionPoint. Every other mode starts from the hovered
        // player's slot, and a negative hover means there is nothing to move.
        if(actionMode2 == 11 ||
           actionMode2 == 14) newPos = this.actionPoint;
        else {
            team = getHoveredPlayer();
            if(team < 0) return;
            newPos = getSlotPoint(team);
        }

        pos2 = (Point) newPos.clone();

        ////numpad directions
        switch(angle) {
        case 9:
            pos2.x = newPos.x+1;
            pos2.y = newPos.y-1;
            break;
        case 6:
            pos2.x = newPos.x+1;
            break;
        case 3:
            pos2.x = newPos.x+1;
            pos2.y = newPos.y+1;
            break;
        case 2:
            pos2.y = newPos.y+1;
            break;
        case 1:
            pos2.x = newPos.x-1;
            pos2.y = newPos.y+1;
            break;
        case 4:
            pos2.x = newPos.x-1;
            break;
        case 7:
            pos2.x = newPos.x-1;
            pos2.y = newPos.y-1;
            break;
        case 8:
            pos2.y = newPos.y-1;
            break;
        // Any other key leaves the target on the anchor, which then fires only if the anchor
        // itself is in pathSquares.
        default:
            break;
        }
        if(isInsideField(pos2) == false) return;
        if(pathSquares.contains(pos2) == true) {
            int xx, yy;
            xx = pos2.x;
            yy = pos2.y;
            if(xx == yy) yy = -1;
            // firePropertyChange drops events whose old and new values are equal, so a square with
            // x equal to y, such as (5,5), is sent as 5 and -1. Listeners must read a new value of
            // -1 as "same as x".
            firePropertyChange("SELECTED_ACTION_SQUARE", xx, yy);
        }
    }

    /**
     * Reads lastRollA and lastRollB when run, not when created, then resets both to -1. Equal
     * values send no event.
     */
    private class SelectSquareTask implements Runnable
    {
        SelectSquareTask() {}

        public void run()
        {
            firePropertyChange("SELECTED_ACTION_SQUARE", BoardPanel.this.lastRollA, BoardPanel.this.lastRollB);
            lastRollA = -1;
            lastRollB = -1;
        }
    }

    /**
     * Reads dodgeRow and dodgeCol when run and resets them to -1. LeapNotifier uses the same
     * fields, so the first task to run consumes them.
     */
    private class DodgeEvent implements Runnable
    {
        DodgeEvent() {}

        public void run()
        {
            firePropertyChange("PLAYER_DODGED", BoardPanel.this.dodgeRow, BoardPanel.this.dodgeCol);
            dodgeRow = -1;
            dodgeCol = -1;
        }
    }

    private class LeapNotifier implements Runnable
    {
        LeapNotifier() {}

        public void run()
        {
            firePropertyChange("PLAYER_LEAP", BoardPanel.this.dodgeRow, BoardPanel.this.dodgeCol);
            dodgeRow = -1;
            dodgeCol = -1;
        }
    }

    /**
     * The new value is fixed at -1, so a ballRow of -1 sends nothing.
     */
    private class BallEnteredNotifier implements Runnable
    {
        BallEnteredNotifier() {}

        public void run()
        {
            firePropertyChange("PLAYER_ENTERED_BALL_SQUARE", BoardPanel.this.ballRow, -1);
            ballRow = -1;
        }
    }

    private class LogEntryEvent implements Runnable
    {
        LogEntryEvent() {}

        public void run()
        {
            // The old value is a fixed "...", so a logMessage equal to "..." sends nothing. The
            // message is cleared after firing.
            firePropertyChange("LOG_ENTRY", "...", BoardPanel.this.logMessage);
            logMessage = "";
        }
    }

    private class CheerSoundTask implements Runnable
    {
        CheerSoundTask() {}

        public void run()
        {
			AudioInputStream ais =  null;
            try
            {
                // The path is resolved against the working directory. Any exception, including a
                // missing file or a null audioLine, is swallowed, and the cheer is skipped.
                ais = AudioSystem.getAudioInputStream(new File("./sound/cheer.wav"));
                long lSize = ais.getFrameLength();
                cheerData = new byte[(int)lSize];
                ais.read(cheerData);
                ais.close();
                //writes the sound data to the audio line
                audioLine.write(cheerData , 0, cheerData.length);
                // Drops the buffer once it has been handed to the line.
                cheerData =null;
            }
            catch(Exception ecx) {
            }
        }
    }

	private class SquareStyle {
		public Font font = null;
		public Rectangle2D bounds = null;
		public int count = 0;

		SquareStyle() {
		}
	}
}
