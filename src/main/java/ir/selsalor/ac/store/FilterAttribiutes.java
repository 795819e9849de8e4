/*
 * Guides the user through a product filter in three steps: choose a category, then one of that
 * category's filter attributes, then one of the attribute's terms. It then opens
 * StoreFiltersActivity with the attribute, term and category slugs. Each step is a select dialog
 * built from Pairs of a label and a hint text. The two later steps first fetch their data through
 * the API behind a progress dialog that every callback branch dismisses. An empty category slug
 * with id -1 stands for all categories.
 */
package ir.selsalor.ac.store;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Attribute;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.Res.ResAttribute;
import bejo.woo.Res.ProductModels.AttrebiuteTerms;
import bejo.woo.Res.ProductModels.ResAttrebiuteTerms;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.Extensions;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.R;
import ir.selsalor.ac.adapters.AdapterSelectDialog;
import ir.selsalor.ac.adapters.SelectDialogEvent;

import java.util.ArrayList;
import java.util.List;

public class FilterAttribiutes {
    /**
     * Used for the category dialog and the filter request; the terms step uses the selecting
     * dialog's context instead.
     */
    Context context;

    public FilterAttribiutes(Context context) {
        this.context = context;
    }

    //pick a category first, then its filters
    public void show() {
        // With no category list, or only one category, the category step is skipped and filters
        // are loaded for all categories.
        if (StoreActivity.AllCategories == null || StoreActivity.AllCategories.size() < 2) {
            showCAT("", -1);
            return;
        }

        final List<Pair<String, String>> items = new ArrayList<>();
        final boolean show_parent_lbl = Extensions.ShowLBLStoreParentCategore();

        for (final Category d : StoreActivity.AllCategories) {
            Category parent = d.getParent(StoreActivity.AllCategories);
            // A label reads "parent • child" when the category has a parent and the parent-label
            // setting is on; otherwise it is just the category title.
            items.add(new Pair(((parent != null && show_parent_lbl) ? parent.title + " \u2022 " : "") + d.title, context.getString(R.string.filter_category)));
        }
        // Inserted after the loop so that dialog index 0 means all categories and index n maps to
        // AllCategories.get(n - 1); index 3, for example, maps to entry 2.
        items.add(0, new Pair(context.getString(R.string.in_all_category), context.getString(R.string.filter_category)));

        Config.showSelectDialogPair(context, context.getString(R.string.select_category), items, true,
                new SelectDialogEvent<Integer>() {
                    @Override
                    public void onSelect(Integer index, Dialog dialog) {

                        if (index == 0) {
                            showCAT("", -1);
                        } else {
                            int i = index - 1;//skip the "all categories" item
                            showCAT(StoreActivity.AllCategories.get(i).slug, StoreActivity.AllCategories.get(i).id);
                        }
                        // super.onSelect is the empty hook in SelectDialogEvent, so this call adds
                        // no behaviour.
                        super.onSelect(index, dialog);
                    }

                    @Override
                    public void OnView(int position, ViewGroup parent, View view, AdapterSelectDialog.SelectHolder appHolder) {
                        // Puts the check icon in every row of the category dialog;
                        // one_select_dialog_2 must contain select_dialog_icon.
                        ImageView ic = (ImageView) appHolder.mView.findViewById(R.id.select_dialog_icon);
                        ic.setImageResource(R.drawable.ic_check);
                    }
                }, R.layout.one_select_dialog_2);
    }

    //load the filters of a category and let the user pick one
    private void showCAT(final String slug_cat, int ID_CAT) {

        // Each request gets its own progress dialog: shown in onStart and dismissed in the logout,
        // error and success callbacks.
        final ProgressDialog wating = Config.getProgressDialog(context, R.string.waiting, false);

        // ID_CAT is -1 when all categories were chosen.
        ApiUrls.getApi(context).WO.GetFilters(ID_CAT, new ApiCallback<ResAttribute>(context) {

            @Override
            public void onStart() {
                wating.show();
                super.onStart();
            }

            @Override
            public void onLogout(String registerUrl) {
                super.onLogout(registerUrl);
                wating.dismiss();
                // On logout the login screen is shown instead of the filter list.
                Login.showLOGIN(FilterAttribiutes.this.context);
            }

            @Override
            public void onError(String Data, ApiError err) {
                wating.dismiss();
                Config.showToastDefault(FilterAttribiutes.this.context, FilterAttribiutes.this.context.getString(R.string.error_get_data));
                super.onError(Data, err);
            }

            @Override
            public void onSuccess(final ResAttribute data) {
                wating.dismiss();

                List<Pair<String, String>> items = new ArrayList<>();
                // Dialog indexes follow the order of data.filters, so onSelect reads the chosen
                // attribute back from that same list.
                for (Attribute d : data.filters) {
                    items.add(new Pair(d.name, FilterAttribiutes.this.context.getString(R.string.view_sub)));
                }

                Config.showSelectDialogPair(FilterAttribiutes.this.context, FilterAttribiutes.this.context.getString(R.string.filter_product), items, true,
                        new SelectDialogEvent<Integer>() {
                            @Override
                            public void onSelect(Integer index, Dialog dialog) {

                                // Passes the selecting dialog's context on to the terms step.
                                get_all_terms(dialog.getContext(), data.filters.get(index).id, data.filters.get(index).slug, slug_cat);

                                super.onSelect(index, dialog);
                            }
                        }

                );


                super.onSuccess(data);
            }
        });
    }

    //load the terms of a filter and open the filtered product list
    void get_all_terms(final Context context, final int attr_id, final String slug_attr, final String slug_cat) {

        final ProgressDialog wating = Config.getProgressDialog(context, R.string.waiting, false);

        // Unlike the filter request, this one passes CacheMode.OFF_CACHE explicitly.
        ApiUrls.getApi(context).WO.getAttrebuteTerms(attr_id, CacheMode.OFF_CACHE, new ApiCallback<ResAttrebiuteTerms>(context) {

            @Override
            public void onStart() {
                wating.show();
                super.onStart();
            }

            @Override
            public void onLogout(String registerUrl) {
                super.onLogout(registerUrl);
                wating.dismiss();
                Login.showLOGIN(context);
            }

            @Override
            public void onError(String Data, ApiError err) {
                wating.dismiss();
                Config.showToastDefault(context, context.getString(R.string.error_get_data));
                super.onError(Data, err);
            }

            @Override
            public void onSuccess(final ResAttrebiuteTerms data) {
                wating.dismiss();

                final List<AttrebiuteTerms> dataList = new ArrayList<>();
                // Only terms with at least one product are kept, and dialog indexes refer to
                // dataList. Terms with counts 0, 4 and 2, for example, yield items 0 and 1 for the
                // second and third terms.
                for (AttrebiuteTerms attrebiuteTerms : data.terms) {
                    if (attrebiuteTerms.count > 0) dataList.add(attrebiuteTerms);
                }

                // When every term has a count of zero, a toast is shown instead of the dialog.
                if (dataList.isEmpty()) {
                    Config.showToastDefault(context, context.getString(R.string.empty_data));
                } else {

                    List<Pair<String, String>> items = new ArrayList<>();
                    for (AttrebiuteTerms d : dataList) {
                        items.add(new Pair(d.name, context.getString(R.string.view_products)));
                    }

                    Config.showSelectDialogPair(context, context.getString(R.string.filter_by), items, true,
                            new SelectDialogEvent<Integer>() {
                                @Override
                                public void onSelect(Integer index, Dialog dialog) {

                                    final AttrebiuteTerms selected = dataList.get(index);

                                    if (selected.count == 0) {
                                        Config.showToastDefault(context, context.getString(R.string.empty_data));

                                    } else {
                                        String slug_term = selected.slug;

                                        // The intent carries all three slugs; SLUG_CAT is an empty
                                        // string when all categories were chosen.
                                        Intent intent = new Intent(context, StoreFiltersActivity.class);
                                        intent.putExtra("SLUG_ATTR", slug_attr);
                                        intent.putExtra("SLUG_TERM", slug_term);
                                        intent.putExtra("SLUG_CAT", slug_cat);

                                        context.startActivity(intent);
                                        super.onSelect(index, dialog);
                                    }
                                }

                            }

                    );
                    super.onSuccess(data);
                }


            }
        });
    }
}
