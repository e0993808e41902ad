/*
 * Shows up to three purchase buttons, one per credit bundle, and reports the chosen bundle to the
 * host activity. The host must implement RecipeScanPurchaseViewListener; onAttach stores it as
 * listener, and a first onCreate with no saved state asks it for purchasable items. The host then
 * pushes bundles through onCreditBundlesChanged, which stores them and redraws through setButtons.
 * onCreateView also calls setButtons, so bundles already held when the view is built show at once.
 */
package com.mitefen.android.recipescan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazon.device.iap.model.Product;
import com.mitefen.android.R;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.billing.SkuDetails;

import icepick.State;

import java.util.ArrayList;

public class RecipeScanPurchaseViewFragment extends BaseFragment
{
    /**
     * Marked for Icepick state saving; null until the host first delivers bundles, which
     * setButtons treats as nothing to draw.
     */
    @State
    private ArrayList<SkuDetails> creditBundles;
    @State
    private ArrayList<Product> amazonCreditBundles;

    @BindView(R.id.small_quantity_button)
    @SuppressLint("NonConstantResourceId")
    public Button smallQuantityButton;
    @BindView(R.id.medium_quantity_button)
    @SuppressLint("NonConstantResourceId")
    public Button mediumQuantityButton;
    @BindView(R.id.large_quantity_button)
    @SuppressLint("NonConstantResourceId")
    public Button largeQuantityButton;

    public LinearLayout linButtons;
    public FrameLayout frameButton;
    public Button button;

    public interface RecipeScanPurchaseViewListener
    {
        void onPurchasableItemsRequested();

        void onCreditBundleSelected(SkuDetails creditBundle);
    }

    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    public RecipeScanPurchaseViewListener listener;

    public Unbinder unbinder;

    public static RecipeScanPurchaseViewFragment newInstance()
    {
        return new RecipeScanPurchaseViewFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (RecipeScanPurchaseViewListener) activity;
        }
        catch (ClassCastException e)
        {
            // The cast failure is rethrown with the activity named, so a host that lacks the
            // interface fails at attach time with a readable message.
            throw new ClassCastException(activity.toString() + " must implement RecipeScanPurchaseViewListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only on a first creation; when the fragment is recreated from saved state the request is
        // skipped.
        if (savedInstanceState == null)
        {
            listener.onPurchasableItemsRequested();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_recipescan_purchase, container, false);
        unbinder = ButterKnife.bind(this, v);

        linButtons = v.findViewById(R.id.lin_buttons);
        frameButton = v.findViewById(R.id.purchase_official_button);
        button = v.findViewById(R.id.button);

        // Shows the row of three quantity buttons and hides the frameButton container.
        linButtons.setVisibility(View.VISIBLE);
        frameButton.setVisibility(View.GONE);

        setButtons();

        return v;
    }

    public final void setButtons()
    {
        // Initially creditBundles is null. When it has been set, the
        // Buttons are set up here.
        if (creditBundles == null)
        {
            return;
        }

        ArrayList<Button> buttons = new ArrayList<>();
        buttons.add(smallQuantityButton);
        buttons.add(mediumQuantityButton);
        buttons.add(largeQuantityButton);
        // Button i shows bundle i, in small, medium, large order: with two bundles, small and
        // medium show them and large is hidden, and an empty list hides all three.
        for (int i = 0; i < buttons.size(); i++)
        {
            Button button = buttons.get(i);
            if (creditBundles.size() > i)
            {
                SkuDetails details = creditBundles.get(i);
                // The quantity picks the plural form and is also the first format argument, with
                // the price string as the second; a bundle of quantity 10 selects the form for 10
                // and fills in 10 and its price.
                String text = getResources().getQuantityString(R.plurals.recipescan_bundle_quantities,
                    details.getQuantity(), details.getQuantity(), details.getPriceString());
                button.setText(text);

                // Listen for Button click events
                button.setOnClickListener(view ->
                {
                    // Null after onDetach, so a click while detached is dropped.
                    if (listener != null)
                    {
                        listener.onCreditBundleSelected(details);
                    }
                });

                button.setVisibility(View.VISIBLE);
            }
            else
            {
                button.setVisibility(View.GONE);
            }
        }
    }

    public void onCreditBundlesChanged(ArrayList<SkuDetails> creditBundles)
    {
        // Replaces the stored list and redraws the buttons at once.
        this.creditBundles = creditBundles;

        setButtons();
    }

    public void onAmazonCreditBundlesChanged(ArrayList<Product> creditBundles)
    {
        // Stores the Amazon product list in its own field, then runs the same button refresh.
        this.amazonCreditBundles = creditBundles;

        setButtons();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the three bound button fields, which the destroyed view no longer backs.
        unbinder.unbind();
    }
}
