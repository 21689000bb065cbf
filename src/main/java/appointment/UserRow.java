package appointment;

import com.dlsc.djt.a.a_2;
import com.uvc.data.UserInfoData;

import javax.swing.event.ChangeListener;

class UserRow extends a_2
{
    UserInfoData userInfo;
    final CalendarView owner;

    UserRow(final CalendarView o, UserInfoData u, ChangeListener l)
    {
        super(u.toString());
        owner = o;
        userInfo = u;
    }

    public void repaint()
    {
        // Paints are dropped while RefreshTask is rebuilding rows, so partly filled rows are not
        // drawn.
        if (owner.loaded)
            return;
        super.repaint();
    }

    public void reset()
    {
    }

    // Returns the index of the first bar (the last one excluded) that overlaps the given
    // range, otherwise the index of the last bar.
    public int indexForRange(long start, long end) {
        // No bars yields 0, the same as a single bar.
        if( a==null ) {
            return 0;
        }
        int s = a.length;
        if( s==1 ) {
            return 0;
        }
        int ranges = 0;
        for( int i=0; i < s - 1; i++) {
            long  ecurr = a[i].c();
            if ( a[i].d() >= start && ecurr <= end) {
                return i;
            }
        }
        return s-1;
    }
}
