package fenrovio.edu.framework;

/**
 * The game side of DETouchControl. The control picks its next state from these replies.
 */
public interface DETouchInterface
{
    public enum AutoMoveReply
    {
        amrNone,
        amrCompleted,
        amrSliding,
        amrRejected
    }
    /**
     * amrCompleted ends in idle and amrSliding waits for slidingCompleteEvent. Any other value
     * marks the object.
     */
    AutoMoveReply autoMoveObject(DESnappoint snappoint);

    public enum MoveMarkedReply
    {
        mmrNone,            // niezdefiniowane
        mmrCompleted,       // zakończono, ponowne ustawienie TouchControl
        mmrSliding,         // obiekt przenoszony, przypisanie snappoint, ponowne ustawienie TouchControl
        mmrRedirect,        // nie można przenieść do nowej pozycji, lecz można oznaczyć nowy obiekt
        mmrRejected,        // odrzucenie ruchu i ustawienie TouchControl na początek
        mmrRejectedTiming   // odrzucenie ruchu lecz TouchControl w stan rejectedTiming
    }

    MoveMarkedReply moveMarkedObject(DESnappoint fromSnappoint, DESnappoint toSnappoint);

    public enum RestoreObjectReply
    {
        rorNone,            // ustawić TouchControl na opuszczenie
        rorCompleted,
        rorSliding
    }
    /**
     * Returning false refuses the drag and leaves the control idle.
     */
    boolean startDragObject(DESnappoint snappoint, int X, int Y);
    void moveDragObject(DESnappoint snappoint, int X, int Y);

    /**
     * Only a drop onto a target uses the result, where true ends the gesture.
     */
    boolean dropDragObject(DESnappoint snappoint);

    RestoreObjectReply restoreDragObject(DESnappoint snappoint);
}
