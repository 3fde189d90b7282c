/*
 * Runnable that BannerAdapter.postVisibility queues on the banner view to apply a visibility
 * change on the UI thread.
 */
package ads.mediation;

class VisibilitySetter implements Runnable
{
    final BannerAdapter adapter;
    final int visibility;

    VisibilitySetter(BannerAdapter adapter, int visibility)
    {
        this.adapter = adapter;
        this.visibility = visibility;
    }

    @Override
    public void run()
    {
        // adView is read again when the task runs, because the adapter may have dropped its view
        // after the task was posted.
        if (adapter.adView != null)
        {
            adapter.adView.setVisibility(visibility);
        }
    }
}
