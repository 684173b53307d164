/*
 * Runs a touch state machine that moves objects between snap points, either by dragging or by
 * tapping a source to mark it and then tapping a target. handleTouchEvent finds the snap point
 * near each touch and routes down, up and move events to handlers that act on the current state.
 * The DETouchInterface implementation decides whether each drag, drop, move or restore is allowed
 * and whether it ends at once or slides. While an object slides or a move is rejected with timing,
 * touches are ignored until slidingCompleteEvent or rejectedTimingEvent is called.
 */
package fenrovio.edu.framework;

import android.view.MotionEvent;

import fenrovio.edu.framework.DETouchInterface.AutoMoveReply;
import fenrovio.edu.framework.DETouchInterface.MoveMarkedReply;
import fenrovio.edu.framework.DETouchInterface.RestoreObjectReply;

import java.util.HashSet;
import java.util.Set;

public class DETouchControl
{
    /**
     * Only setState changes this, and it updates the snappoint fields together with it.
     */
    private TouchControlState state = TouchControlState.tcsIdle;

    /**
     * Snap point ids that may be picked up (sources) and that may receive an object (targets); one
     * id can be in both sets.
     */
    private final Set<Integer> sourceTags = new HashSet<Integer>();
    private final Set<Integer> targetTags = new HashSet<Integer>();
    private final DESnapManager snapManager;
    private DETouchInterface touchInterface;
    private DESnappoint draggedSnappoint = null;
    private DESnappoint markedSnappoint = null;
    private DESnappoint restoreSnappoint = null;
    private DESnappoint errorSnappoint = null;

    public DESnappoint getDraggedSnappoint() {return draggedSnappoint; };
    public DESnappoint getMarkedSnappoint() {return markedSnappoint; };
    public DESnappoint getRestoreSnappoint() {return restoreSnappoint; };
    public DESnappoint getErrorSnappoint() {return errorSnappoint; };

    public DETouchControl(DESnapManager snapManager, DETouchInterface touchInterface)
    {
        this.snapManager = snapManager;
        this.touchInterface = touchInterface;
    }

    public void setTouchInterface(DETouchInterface touchInterface)
    {
        this.touchInterface = touchInterface;
    }
    public DETouchInterface getTouchInterface() {return this.touchInterface;};

    public void addSource(int Tag) { this.sourceTags.add(Tag); }
    public void addTarget(int Tag) { this.targetTags.add(Tag); }

    /**
     * Each state sets its own snappoint field and clears the others. The exception is
     * tcsRejectedTiming, which leaves markedSnappoint as it was, so getMarkedSnappoint still
     * returns the marked object during the rejection.
     */
    private void setState(TouchControlState newState, DESnappoint snappoint)
    {
        switch (newState)
        {
            case tcsIdle:
                this.draggedSnappoint = null;
                this.markedSnappoint = null;
                this.restoreSnappoint = null;
                this.errorSnappoint = null;
                break;
            case tcsDragged:
                this.draggedSnappoint = snappoint;
                this.markedSnappoint = null;
                this.restoreSnappoint = null;
                this.errorSnappoint = null;
                break;
            case tcsMarked:
                this.draggedSnappoint = null;
                this.markedSnappoint = snappoint;
                this.restoreSnappoint = null;
                this.errorSnappoint = null;
                break;
            case tcsSliding:
                this.draggedSnappoint = null;
                this.markedSnappoint = null;
                this.restoreSnappoint = snappoint;
                this.errorSnappoint = null;
                break;
            case tcsRejectedTiming:
                this.draggedSnappoint = null;
                this.restoreSnappoint = null;
                this.errorSnappoint = snappoint;
                break;
            default:
                break;
        }
        this.state = newState;
    }

    public TouchControlReply handleTouchEvent(int eventFlag, int X, int Y)
    {
        // szukanie kropki w pobliżu punktu dotyku
        DESnappoint snappoint = snapManager.getSnappointSnap(X, Y);
        // Any other action, such as a cancel, returns tcrNone and leaves the state and any drag as
        // they are.
        switch (eventFlag)
        {
            case MotionEvent.ACTION_DOWN:
                return handleTouchDown(snappoint, X, Y);
            case MotionEvent.ACTION_UP:
                return handleTouchUp(snappoint);
            case MotionEvent.ACTION_MOVE:
                return handleTouchDragged(X, Y);
            default:
                return TouchControlReply.tcrNone; // inny niż obsługiwany
        }
    }
    //***********************************************************************
    TouchControlReply handleTouchDown(DESnappoint snappoint, int X, int Y)
    {
        TouchControlReply eventStatus = TouchControlReply.tcrNone;
        switch (state)
        {
            // From idle, a drag starts only on a source snap point and only if the interface
            // accepts it; otherwise the touch is not consumed.
            case tcsIdle:
                if ((snappoint != null) && sourceTags.contains(snappoint.getIde()))
                {
                    if (touchInterface.startDragObject(snappoint, X, Y))
                    {
                        setState(TouchControlState.tcsDragged, snappoint);
                        eventStatus = TouchControlReply.tcrEventHandled;
                    }
                }
                break;
            // With an object marked, a tap on a target asks the interface to move the marked
            // object there.
            case tcsMarked:
                if (snappoint != null)
                {
                    if (targetTags.contains(snappoint.getIde()))
                    {
                        MoveMarkedReply reply =
                                touchInterface.moveMarkedObject(markedSnappoint, snappoint);
                        switch (reply)
                        {
                            case mmrCompleted:
                                setState(TouchControlState.tcsIdle, null);
                                eventStatus = TouchControlReply.tcrEventHandled;
                                break;
                            case mmrSliding:
                                setState(TouchControlState.tcsSliding, markedSnappoint);
                                eventStatus = TouchControlReply.tcrEventHandled;
                                break;
                            case mmrRejectedTiming:
                                setState(TouchControlState.tcsRejectedTiming, snappoint);
                                eventStatus = TouchControlReply.tcrEventHandled;
                                break;
                            // Leaves eventStatus at tcrNone, so the check below can start a drag
                            // from the tapped snap point if it is also a source.
                            case mmrRedirect:
                                break;
                            // mmrNone and mmrRejected land here and clear the mark.
                            default:
                                setState(TouchControlState.tcsIdle, null);
                                eventStatus = TouchControlReply.tcrEventHandled;
                                break;
                        }
                    }
                    if ((eventStatus == TouchControlReply.tcrNone) &&
                            sourceTags.contains(snappoint.getIde()))
                    {
                        if (touchInterface.startDragObject(snappoint, X, Y))
                        {
                            setState(TouchControlState.tcsDragged, snappoint);
                            eventStatus = TouchControlReply.tcrEventHandled;
                        }
                    }
                }
                // A tap that neither moved nor picked up anything clears the mark, e.g. a tap on
                // empty space or on a snap point in neither set.
                if (eventStatus == TouchControlReply.tcrNone)
                {
                    setState(TouchControlState.tcsIdle, null);
                }
                break;
            // Down events in tcsDragged, tcsSliding and tcsRejectedTiming are ignored.
            default:
                break;
        }
        return eventStatus;
    }
    //***********************************************************************
    TouchControlReply handleTouchDragged(int X, int Y)
    {
        TouchControlReply eventStatus = TouchControlReply.tcrNone;
        // Tests draggedSnappoint instead of the state; only tcsDragged sets it.
        if (draggedSnappoint != null)
        {
            touchInterface.moveDragObject(draggedSnappoint, X, Y);
            eventStatus = TouchControlReply.tcrEventHandled;
        }
        return eventStatus;
    }
    //***********************************************************************
    TouchControlReply handleTouchUp(DESnappoint snappoint)
    {
        TouchControlReply eventStatus = TouchControlReply.tcrNone;
        switch (state)
        {
            case tcsDragged: // obiekt przeciągany
                if (snappoint != null)
                {
                    if (sourceTags.contains(snappoint.getIde()))
                    {
                        // Releasing over the snap point the drag began from counts as a tap. The
                        // interface may auto-move the object. If it reports amrNone or
                        // amrRejected, the object is dropped back and becomes marked for a later
                        // tap on a target.
                        if (snappoint == draggedSnappoint)
                        {
                            AutoMoveReply reply =
                                    touchInterface.autoMoveObject(draggedSnappoint);
                            switch (reply)
                            {
                                case amrCompleted:
                                    setState(TouchControlState.tcsIdle, null);
                                    break;
                                case amrSliding:
                                    // draggedSnappoint is read as the argument before setState
                                    // clears the field, so it becomes restoreSnappoint.
                                    setState(TouchControlState.tcsSliding, draggedSnappoint);
                                    break;
                                default:
                                    touchInterface.dropDragObject(draggedSnappoint);
                                    setState(TouchControlState.tcsMarked, snappoint);
                                    break;
                            }
                            eventStatus = TouchControlReply.tcrEventHandled;
                        }
                    }
                    // Releasing over a target drops the object there; a refused drop falls through
                    // to the restore below.
                    if ((eventStatus == TouchControlReply.tcrNone) && targetTags.contains(snappoint.getIde()))
                    {
                        if (touchInterface.dropDragObject(snappoint))
                        {
                            setState(TouchControlState.tcsIdle, null);
                            eventStatus = TouchControlReply.tcrEventHandled;
                        }
                    }
                }
                // Reached for a release over no snap point, over a different source, or over a
                // target that refused the drop.
                if (eventStatus == TouchControlReply.tcrNone)
                {
                    // upuszczenie nie zakończyło się sukcesem, przywrócenie pozycji
                    RestoreObjectReply reply = touchInterface.restoreDragObject(draggedSnappoint);
                    switch (reply)
                    {
                        case rorCompleted:
                            setState(TouchControlState.tcsIdle, null);
                            break;
                        case rorSliding:
                            setState(TouchControlState.tcsSliding, draggedSnappoint);
                            break;
                        // rorNone drops the object and marks it.
                        default:
                            touchInterface.dropDragObject(draggedSnappoint);
                            setState(TouchControlState.tcsMarked, draggedSnappoint);
                            break;
                    }
                    eventStatus = TouchControlReply.tcrEventHandled;
                }
                break;
            // An up event outside tcsDragged is not consumed.
            default:
                break;
        }
        return eventStatus;
    }
    //***********************************************************************
    public void slidingCompleteEvent()
    {
        // Called when a slide ends. In any other state it does nothing, so a late call cannot
        // cancel a new drag or mark.
        switch (state)
        {
            case tcsSliding:
                setState(TouchControlState.tcsIdle, null);
                break;
            default:
                break;
        }

    }
    //***********************************************************************
    public void rejectedTimingEvent()
    {
        // Ends the rejected-timing pause; going to idle also clears the mark kept through it.
        switch (state)
        {
            case tcsRejectedTiming:
                setState(TouchControlState.tcsIdle, null);
                break;
            default:
                break;
        }
    }
    //***********************************************************************

    enum TouchControlState
    {
        tcsNone,
        tcsIdle,            // czeka na dotyk
        tcsDragged,         // przeciąga obiekt
        tcsMarked,          // zaznacza obiekt
        tcsSliding,         // automatyczny ruch obiektu
        tcsRejectedTiming   // oczekiwanie na przerwanie
    }

    /**
     * Tells the caller whether the control consumed the touch.
     */
    public enum TouchControlReply
    {
        tcrNone,
        tcrEventHandled
    }

    enum TouchControlEvent
    {
        tceNone,
        tceTouchDown,
        tceTouchDrag,
        tceTouchUp
    }
}
