package app.tasks;



// Runs one of two deferred actions, selected by kind, with an int argument.
public final class DispatchRunnable implements Runnable
{
    public final int index;
    /**
     * 0 reports a failure with index as the code; no other kind is used.
     */
    public final int kind;
    public final Object target;

    /**
     * The argument order differs from CategoryLoadTask: index first, then kind, then target.
     */
    public DispatchRunnable(int index, int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }
    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                ((ResourceSupport) this.target).deliverFailure(this.index);
            break;
        }
    }
}
