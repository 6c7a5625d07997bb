/*
 * Shows the stored notes as a sorted, searchable list and turns taps, menu items, the floating
 * button and key shortcuts into calls on the host activity through the Listener interface. Each
 * LiveData emission of note summaries is rebuilt into allNotePairs, which pairs each display item
 * with its filename, in the order set by sortBy. applySearchFilter then narrows that cache by
 * title and passes parallel item and filename lists to the adapter. Selecting rows starts a
 * contextual action mode whose delete, export and copy actions hand filenames to the host, and
 * deletion waits for onDeleteDialogPositiveClick. The ScrollPositions singleton carries the list
 * position across screens: it is written before a note is opened and read back after each list
 * update.
 */
package com.calbero.onlinenotepad.fragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.adapter.NoteRecyclerAdapter;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.fragment.dialog.AboutDialogFragment;
import com.calbero.onlinenotepad.fragment.dialog.DeleteDialogFragment;
import com.calbero.onlinenotepad.model.NoteListItem;
import com.calbero.onlinenotepad.model.NoteSummary;
import com.calbero.onlinenotepad.util.AppController;
import com.calbero.onlinenotepad.util.CloudFunctions;
import com.calbero.onlinenotepad.util.NoteDetailsLookup;
import com.calbero.onlinenotepad.util.NoteItemKeyProvider;
import com.calbero.onlinenotepad.util.ScrollPositions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Fragment for displaying a list of notes with tablet optimization, search, and key shortcuts.
 */
public class NoteListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MenuProvider, DeleteDialogFragment.Listener {

    /**
     * Set in onViewCreated and used for settings, the database and the executor, so any member
     * that runs before the view exists would see null here.
     */
    private AppController controller;
    /**
     * sortBy is copied from the controller on every onResume, and the summaries observer falls
     * back to "date" while it is still null. url is reused by several menu branches.
     */
    String sortBy, url;
    Intent browserIntent;
    /**
     * Both flags are re-read from the controller in each onResume, so changes made in Settings
     * apply when the screen comes back.
     */
    boolean showDate = true, directEdit = false;

    private static final String TAG = "NoteListFragment";
    /**
     * The host activity, cast in onAttach; every action that leaves this fragment goes through it.
     */
    Listener listener;
    private RecyclerView recyclerView;
    private NoteRecyclerAdapter adapter;
    /**
     * Keys are filename strings (createStringStorage), so a selection names notes rather than row
     * positions and stays correct when the list is re-sorted or filtered.
     */
    private SelectionTracker<String> selectionTracker;
    /**
     * Non-null only while the contextual bar is on screen; onDestroyActionMode resets it so the
     * next selection opens a new bar.
     */
    private ActionMode actionMode;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Filenames captured when Delete is tapped in the contextual bar, kept until the user confirms
     * in the delete dialog, then consumed and set back to null.
     */
    private ArrayList<String> pendingNotesToDelete;

    // Кэш для всех заметок и текущего поискового запроса
    private List<Pair<NoteListItem, String>> allNotePairs = new ArrayList<>();
    /**
     * Trimmed text from the SearchView; an empty string means no filter, and every note in
     * allNotePairs is shown.
     */
    private String searchQuery = "";

    // Handler для главного потока
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs when the user confirms the delete dialog. It passes the captured filenames to the host,
     * then clears the selection, ends the action mode and empties the host's cab array so that a
     * later export cannot reuse these filenames. A null or empty list only logs a warning.
     */
    @Override
    public void onDeleteDialogPositiveClick()    {
        Log.d(TAG, "onDeleteDialogPositiveClick: pendingNotesToDelete=" + pendingNotesToDelete);
        if (pendingNotesToDelete != null && !pendingNotesToDelete.isEmpty()) {
            listener.deleteNotes(pendingNotesToDelete);
            Log.d(TAG, "Initiated deletion of notes: " + pendingNotesToDelete.size());
            // Cleared straight away so that a second confirmation does nothing instead of deleting
            // the same files again.
            pendingNotesToDelete = null;
            if (selectionTracker != null) {
                selectionTracker.clearSelection();
            }
            // Clearing the selection above fires the selection observer, which may already have
            // ended the mode, so the null check guards this second finish.
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
            listener.getCabArray().clear();
        } else {
            Log.w(TAG, "pendingNotesToDelete is null or empty");
        }
    }

    /**
     * Contract the host activity must implement; onAttach rejects any context that does not
     * implement it.
     */
    public interface Listener {
        void viewEditNote(String filename, boolean edit);
        void startMultiSelect();
        void startImport();
        void deleteNotes(ArrayList<String> filenames);
        void exportNotes();
        void setNotesToDelete(ArrayList<String> filenames);
        ArrayList<String> getCabArray();
        String getCabString(int size);
        void showFab();
        void hideFab();
        void showDeleteDialog();
    }

    /**
     * Casts the context to Listener and rethrows a ClassCastException whose message names the
     * context that failed.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement Listener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_list, container, false);
    }

    /**
     * Wires everything in order: menu provider, adapter, selection tracker, selection observer and
     * database observer. The menu provider is tied to the view lifecycle, so its items are removed
     * when the view is destroyed. The adapter starts empty and is filled by the first database
     * emission.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller = AppController.getInstance();
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The click callback receives the adapter position, which indexes the filtered list. It
        // stores that position, or 0 when direct scroll is off, so applySearchFilter can scroll
        // back to it when the list is shown again.
        adapter = new NoteRecyclerAdapter(
                requireActivity(),
                new ArrayList<>(),
                new ArrayList<>(),
                controller.isShowDate(),
                controller.getFontTheme(),
                controller.getFontSize(),
                (filename, positionInAdapter) -> {
                    // Сохраняем позицию в ScrollPositions
                    if (controller.isDirectScroll()) {
                        ScrollPositions.getInstance().setPosition(positionInAdapter);
                    } else {
                        ScrollPositions.getInstance().setPosition(0);
                    }
                    listener.viewEditNote(filename, controller.isDirectEdit());
                }
        );
        recyclerView.setAdapter(adapter);

        // The tracker needs the key provider and details lookup to map rows to filename keys. The
        // item-activated listener handles taps that the tracker claims and opens the note the same
        // way the adapter callback does.
        selectionTracker = new SelectionTracker.Builder<>(
                "note-selection",
                recyclerView,
                new NoteItemKeyProvider(recyclerView),
                new NoteDetailsLookup(recyclerView),
                StorageStrategy.createStringStorage()
        ).withOnItemActivatedListener((itemDetails, e) -> {
            int position = itemDetails.getPosition();
            // The position indexes adapter.filenames, which applySearchFilter keeps in the same
            // order as the displayed items, so it points into the filtered list and not into the
            // full cache.
            String filename = adapter.filenames.get(position);

            // Сохраняем позицию в ScrollPositions
            if (controller.isDirectScroll()) {
                ScrollPositions.getInstance().setPosition(position);
            } else {
                ScrollPositions.getInstance().setPosition(0);
            }

            listener.viewEditNote(filename, controller.isDirectEdit());
            return true;
        }).build();

        adapter.setSelectionTracker(selectionTracker);

        // On every selection change the bar is started if none is showing and its title is
        // updated. When the selection becomes empty the bar is finished.
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver<String>() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                if (selectionTracker.hasSelection()) {
                    // Начинаем ActionMode, если он еще не запущен
                    if (actionMode == null) {
                        actionMode = requireActivity().startActionMode(new ActionMode.Callback() {
                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                // The floating button is hidden while the bar is visible;
                                // onDestroyActionMode shows it again.
                                mode.getMenuInflater().inflate(R.menu.cab_menu, menu);
                                listener.hideFab();
                                return true;
                            }

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                // Returning false tells the framework the menu was not changed
                                // after creation.
                                return false;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                // Delete copies the selection and hands it to the host before
                                // showing the dialog. The bar stays open, so cancelling the dialog
                                // leaves the selection as it was.
                                if (item.getItemId() == R.id.action_delete) {
                                    pendingNotesToDelete = new ArrayList<>();
                                    for (String filename : selectionTracker.getSelection()) {
                                        pendingNotesToDelete.add(filename);
                                    }
                                    listener.setNotesToDelete(pendingNotesToDelete); // Передаем список активности
                                    listener.showDeleteDialog();
                                    return true;
                                } else if (item.getItemId() == R.id.action_export) {
                                    // The host's cab array is shared state: it is cleared and
                                    // refilled with the selected filenames before exportNotes is
                                    // called, then the bar is closed.
                                    ArrayList<String> cabArray = listener.getCabArray();
                                    cabArray.clear();
                                    for (String filename : selectionTracker.getSelection()) {
                                        cabArray.add(filename);
                                    }
                                    listener.exportNotes();
                                    mode.finish();
                                    return true;
                                }
                                else if (item.getItemId() == R.id.action_copy_text) {
                                    // Only one note is copied, the first one the selection's
                                    // iterator returns, even when several rows are selected.
                                    if (!selectionTracker.getSelection().isEmpty()) {
                                        String filename = selectionTracker.getSelection().iterator().next();
                                        copyNoteText(filename);
                                        mode.finish();
                                        return true;
                                    }
                                    return false;
                                }
                                return false;
                            }

                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                                // Runs however the bar closes, whether by the close button, back
                                // or a finish call, so rows do not stay highlighted after the bar
                                // is gone.
                                selectionTracker.clearSelection();
                                actionMode = null;
                                listener.showFab();
                            }
                        });
                    }
                    // Обновляем заголовок с количеством выбранных заметок
                    Objects.requireNonNull(actionMode).setTitle(listener.getCabString(selectionTracker.getSelection().size()));
                } else {
                    // Завершаем ActionMode, если выбор пуст
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            }
        });


        // Single LiveData observer from AppDatabase, directly
        controller.getDatabase().notesDao().getNoteSummaries().observe(getViewLifecycleOwner(), noteSummaries -> {
            // Emissions can arrive while the fragment is being detached, and requireActivity below
            // would throw then.
            if (!isAdded()) {
                Log.w(TAG, "Fragment not attached, skipping listNotes update");
                return;
            }
            // The empty-state view is looked up in the activity layout, not in this fragment's
            // view.
            TextView emptyView = requireActivity().findViewById(R.id.empty);
            if (noteSummaries == null || noteSummaries.isEmpty()) {
                Log.d(TAG, "No notes found, showing empty view");
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // With no notes, the adapter gets two empty lists and the list is hidden behind
                // the empty view.
                adapter.updateData(new ArrayList<>(), new ArrayList<>());
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Конвертируем список в Pair<NoteListItem, String> для сортировки
                List<Pair<NoteListItem, String>> notePairs = new ArrayList<>();
                for (NoteSummary summary : noteSummaries) {
                    // Uses the locale's short date-and-time style for display. The raw
                    // lastModified millis are kept in the item, so the date comparators sort by
                    // time and not by the formatted text.
                    String dateModified = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(summary.lastModified));
                    NoteListItem item = new NoteListItem(summary.title, dateModified, summary.lastModified);
                    notePairs.add(new Pair<>(item, summary.filename));
                    Log.d(TAG, "Added note to list: filename=" + summary.filename + ", title=" + summary.title);
                }
                // Сортируем ЗДЕСЬ
                String currentSortBy = (sortBy != null) ? sortBy : "date";
                switch (currentSortBy) {
                    case "name":
                        notePairs.sort((pair1, pair2) -> NoteListItem.NoteComparatorTitle.compare(pair1.getFirst(), pair2.getFirst()));
                        break;
                    case "name-reversed":
                        notePairs.sort((pair1, pair2) -> NoteListItem.NoteComparatorTitleReversed.compare(pair1.getFirst(), pair2.getFirst()));
                        break;
                    case "date-reversed":
                        notePairs.sort((pair1, pair2) -> NoteListItem.NoteComparatorDateReversed.compare(pair1.getFirst(), pair2.getFirst()));
                        break;
                    case "date":
                        notePairs.sort((pair1, pair2) -> NoteListItem.NoteComparatorDate.compare(pair1.getFirst(), pair2.getFirst()));
                        break;
                    default:
                        Log.w(TAG, "Unknown sortBy: " + sortBy + ", defaulting to date");
                        notePairs.sort((pair1, pair2) -> NoteListItem.NoteComparatorDate.compare(pair1.getFirst(), pair2.getFirst()));
                        showToast(R.string.error_loading_list);
                        break;
                }

                // Сохраняем все отсортированные заметки в кэш
                allNotePairs = new ArrayList<>(notePairs);
                // Применяем фильтр поиска к отсортированному списку
                applySearchFilter();
            }
        });
    }

    /**
     * Reads the note on the controller's executor, since a Room query cannot run on the main
     * thread by default, then posts back to mainHandler for the clipboard and toasts. A missing
     * note or clipboard service shows the load-error toast. Nothing happens if the fragment has
     * detached before the post runs.
     */
    private void copyNoteText(String filename) {
        AppDatabase db = controller.getDatabase();
        controller.getExecutor().execute(() -> {
            NotesEntity note = db.notesDao().getNoteByFilename(filename);
            // Переключаемся на главный поток для Toast и clipboard
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                if (note != null) {
                    ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // The clip label is the localized action_copy_text string; the clip body
                        // is the note's full content.
                        ClipData clip = ClipData.newPlainText(getString(R.string.action_copy_text), note.getContent());
                        clipboard.setPrimaryClip(clip);
                        showToast(R.string.note_text_copied);
                    } else {
                        showToast(R.string.error_loading_note);
                    }
                } else {
                    showToast(R.string.error_loading_note);
                }
            });
        });
    }

    // Метод для фильтрации заметок на основе поискового запроса
    private void applySearchFilter() {
        // Called after each database emission and each search change. It does nothing before the
        // adapter exists or after the fragment detaches. The match is a case-insensitive substring
        // test on the title in the default locale. For example, the query "Shop" becomes "shop"
        // and matches "Shopping list" and "Workshop". Notes with a null title are dropped only
        // while a query is active.
        if (!isAdded() || adapter == null) {
            return;
        }
        // Фильтруем сортированный список по поисковому запросу
        List<Pair<NoteListItem, String>> filteredPairs = allNotePairs;
        // With an empty query the cache itself is used, so every sorted note is shown.
        if (!TextUtils.isEmpty(searchQuery)) {
            String lowerCaseQuery = searchQuery.toLowerCase(Locale.getDefault());
            filteredPairs = allNotePairs.stream()
                    .filter(pair -> pair.getFirst().getTitle() != null &&
                            pair.getFirst().getTitle().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery))
                    .collect(Collectors.toList());
        }

        // Обновляем адаптер отфильтрованными данными
        List<NoteListItem> displayList = filteredPairs.stream()
                .map(Pair::getFirst)
                .collect(Collectors.toList());
        // Built from the same filteredPairs, so index i in filenames always names the note at
        // index i in displayList. The click handlers depend on this.
        List<String> filenames = filteredPairs.stream()
                .map(Pair::getSecond)
                .collect(Collectors.toList());
        adapter.updateData(displayList, filenames);

        // Обновляем состояние пустого вида
        TextView emptyView = requireActivity().findViewById(R.id.empty);
        // A search with no matches shows the same empty view as having no notes at all.
        if (displayList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Восстанавливаем позицию прокрутки списка
            if (controller.isDirectScroll()) {
                // Если прокрутка включена, используем сохраненную позицию (ScrollPositions холдер)
                int positionToRestore = ScrollPositions.getInstance().getPosition();
                // A negative stored value, such as RecyclerView.NO_POSITION (-1) from
                // findFirstVisibleItemPosition when nothing was visible, is reset to 0 in the
                // holder as well.
                if (positionToRestore < 0) {
                    ScrollPositions.getInstance().setPosition(0);
                    positionToRestore = 0;
                }
                recyclerView.scrollToPosition(positionToRestore);
            } else {
                // Если прокрутка выключена, прокручиваем на 0 и сбрасываем холдер
                ScrollPositions.getInstance().setPosition(0);
                recyclerView.scrollToPosition(0);
            }
        }
        Log.d(TAG, "Adapter updated with " + displayList.size() + " notes after search filter");
    }

    /**
     * In the noteViewEdit container with no draft name, it replaces itself with a NoteEditFragment
     * for "draft"; the commit does not stop the rest of this method from running. Otherwise it
     * sets the window title, the recents entry and the action bar subtitle. Settings and the
     * refresh listener are reloaded on every resume.
     */
    @Override
    public void onResume()  {
        super.onResume();
        // Если черновик не задан, открываем редактор с черновиком
        if (getId() == R.id.noteViewEdit && TextUtils.isEmpty(controller.getDraftName())) {
            Bundle args = new Bundle();
            args.putString("filename", "draft");
            Fragment fragment = new NoteEditFragment();
            fragment.setArguments(args);
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.noteViewEdit, fragment, "NoteEditFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .commit();
        } else if (getId() == R.id.noteViewEdit)    {
            //set title and cloud account
            String label = getResources().getString(R.string.app_name);
            requireActivity().setTitle(label);
            // The cast assumes the logo drawable is a BitmapDrawable, and requireNonNull fails if
            // the resource cannot be loaded.
            Bitmap icon = ((BitmapDrawable) Objects.requireNonNull(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_recents_logo))).getBitmap();
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    label,
                    icon,
                    ContextCompat.getColor(requireActivity(), R.color.primary)
            );
            requireActivity().setTaskDescription(taskDescription);
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setHomeButtonEnabled(false);
            // The subtitle shows the cloud account string from the controller.
            String toolbarString = controller.getCloudAcc();
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setSubtitle(toolbarString);
        }

        // A new sort order takes effect only at the next database emission, because the cached
        // list is sorted inside the observer.
        sortBy = controller.getSortBy();
        showDate = controller.isShowDate();
        directEdit = controller.isDirectEdit();

        LinearLayout noteViewEditLayout = requireActivity().findViewById(R.id.noteViewEdit);
        LinearLayout noteListLayout = requireActivity().findViewById(R.id.noteList);
        // The swipe layout belongs to the activity layout; this fragment becomes its refresh
        // listener on each resume.
        mSwipeRefreshLayout = requireActivity().findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Both containers get the window background colour on every resume.
        noteViewEditLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.window_background));
        noteListLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.window_background));
    }

    @Override
    public void onStart()   {
        super.onStart();
        // On the layout tagged "main-layout-large" the button is hidden first. The next check can
        // show it again, and the later show wins, when this fragment sits in noteViewEdit and a
        // draft name is set.
        FloatingActionButton fab = requireActivity().findViewById(R.id.button_floating_action);
        fab.setImageResource(R.drawable.ic_action_new);
        if (requireActivity().findViewById(R.id.layoutMain).getTag().equals("main-layout-large"))    {
            fab.hide();
        }
        if (getId() == R.id.noteViewEdit && !TextUtils.isEmpty(controller.getDraftName())) {
            fab.show();
            // Saves the first visible row, or 0, so the list can return to it. It clears the
            // host's cab array and opens NoteEditFragment with filename "new".
            fab.setOnClickListener(view -> {
                // Логика сохранения позиции для возврата в список
                if (controller.isDirectScroll()) {
                    ScrollPositions.getInstance().setPosition(((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition());
                } else {
                    ScrollPositions.getInstance().setPosition(0);
                }
                listener.getCabArray().clear();
                Bundle args = new Bundle();
                args.putString("filename", "new");
                Fragment fragment = new NoteEditFragment();
                fragment.setArguments(args);
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.noteViewEdit, fragment, "NoteEditFragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .commit();
            });
        }
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is inflated only when this fragment is hosted in noteViewEdit; in any other
        // container it adds no items.
        if (getId() == R.id.noteViewEdit)    {
        menuInflater.inflate(R.menu.main, menu);
        // With cloud disabled, the web page and token items are removed entirely rather than
        // hidden.
        if (controller.isCloudDisable()) {
            menu.removeItem(R.id.action_page);
            menu.removeItem(R.id.action_token);
        }
        // The support item is made visible only when the default locale's language code is "ru".
        if(getCurrentLanguage().equals("ru") && getId() == R.id.noteViewEdit)    {
            menu.findItem(R.id.action_support).setVisible(true);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.action_search));
            // Both callbacks store the trimmed text and refilter, so the list narrows on every
            // keystroke as well as on submit. Returning true marks the event as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchQuery = (query != null) ? query.trim() : "";
                    applySearchFilter(); // Фильтруем заметки
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchQuery = (newText != null) ? newText.trim() : "";
                    applySearchFilter(); // Фильтруем заметки
                    return true;
                }
            });
            // Closing the search clears the query and shows every note again. Returning false lets
            // the SearchView run its default close.
            searchView.setOnCloseListener(() -> {
                searchQuery = "";
                applySearchFilter(); // Сбрасываем фильтр
                return false;
            });
        }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_support) {
            url = "https://shop.example/#buy";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(browserIntent);
            } catch (Throwable e) {
                // Игнорируем ошибку
            }
            return true;
        }
        if (id == R.id.policy) {
            url = "https://cloud-pages.example/privacy_policy.htm";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(browserIntent);
            } catch (Throwable e) {
                // Игнорируем ошибку
            }
            return true;
        }
        if (id == R.id.action_page) {
            // The page's user parameter is the device's Android ID unless the cloud account
            // contains "@", in which case the account replaces it. The password key is appended
            // either way. requireNonNull throws if no cloud account string is stored.
            String myAndroidId = Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The page's password is the one the server gave this device, not a piece of its id.
            String passwordKey = controller.getPasswordKey();
            String url = "https://cloud-pages.example/?u=" + myAndroidId + "&p=" + passwordKey;
            String cloudAcc = controller.getCloudAcc();
            if (Objects.requireNonNull(cloudAcc).contains("@")) {
                url = "https://cloud-pages.example/?u=" + cloudAcc+ "&p=" + passwordKey;
            }
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(browserIntent);
            } catch (Throwable e) {
                // Игнорируем ошибку
            }
            return true;
        }
        if (id == R.id.action_start_selection) {
            listener.startMultiSelect();
            return true;
        }
        if (id == R.id.action_settings) {
            // Opens the app's Settings activity and finishes the host activity, so going back from
            // Settings does not return to this instance.
            startActivity(new Intent(getActivity(), com.calbero.onlinenotepad.activity.Settings.class));
            requireActivity().finish();
            return true;
        }
        if (id == R.id.action_import) {
            listener.startImport();
            return true;
        }
        if (id == R.id.action_others) {
            url = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(browserIntent);
            } catch (Throwable e) {
                // Игнорируем ошибку
            }
            return true;
        }
        if (id == R.id.action_help) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud-pages.example/help.htm"));
            try {
                startActivity(i);
            } catch (Throwable e) {
                // Игнорируем ошибку
            }
            return true;
        }
        if (id == R.id.action_feedback) {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The address comes
            // from the app_mail string and the subject is the app name plus " Feedback".
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.fromParts("mailto", getString(R.string.app_mail), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(emailIntent);
            } catch (Throwable t) {
                // Игнорируем ошибку
            }
            return true;
        }
        if (id == R.id.action_token) {
            // Shows the device's Android ID in a plain cancelable dialog built from dialog_layout.
            String myAndroidId = Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            Dialog dialog = new Dialog(requireActivity());
            dialog.setContentView(R.layout.dialog_layout);
            TextView text = dialog.findViewById(R.id.token_dialog);
            text.setText(myAndroidId);
            dialog.setCancelable(true);
            dialog.show();
            return true;
        }
        if (id == R.id.action_about) {
            AboutDialogFragment dialog = new AboutDialogFragment();
            dialog.show(getParentFragmentManager(), "about");
            return true;
        }
        return false;
    }

    /**
     * Returns only the language code of the default locale, for example "ru" or "en", without the
     * country.
     */
    private String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Selects every filename currently in the adapter, which means only the notes that pass the
     * active search. The selection observer then starts the contextual bar. An empty list or a
     * missing tracker shows a toast instead.
     */
    public void startMultiSelect() {
        if (adapter != null && adapter.getItemCount() > 0 && selectionTracker != null) {
            selectionTracker.clearSelection();
            for (String filename : adapter.filenames) {
                selectionTracker.select(filename);
            }
            Log.d(TAG, "Selected all notes: " + adapter.filenames.size());
            
        } else {
            showToast(R.string.no_notes_to_select);
            Log.w(TAG, "Cannot start multi-select: adapter or selectionTracker is null, or no notes available");
        }
    }

    /**
     * Acts only on KEYCODE_N while in the noteViewEdit container; only the key code is checked
     * here. Like the floating button, it saves the scroll position and opens NoteEditFragment with
     * filename "new".
     */
    public void dispatchKeyShortcutEvent(int keyCode) {
        if (isAdded() && getId() == R.id.noteViewEdit && keyCode == KeyEvent.KEYCODE_N) {
            if (controller.isDirectScroll()) {
                ScrollPositions.getInstance().setPosition(((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager()))
                        .findFirstVisibleItemPosition());
            } else {
                ScrollPositions.getInstance().setPosition(0);
            }
            Bundle args = new Bundle();
            args.putString("filename", "new");
            Fragment fragment = new NoteEditFragment();
            fragment.setArguments(args);
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.noteViewEdit, fragment, "NoteEditFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .commit();
            Log.d(TAG, "Key shortcut CTRL+N: opening new note");
        }
    }
    /**
     * Inside MainActivity, leaving asks for confirmation unless the skip setting is on. Any other
     * host activity is simply finished.
     */
    public void onBackPressed() {
        if (getActivity() instanceof MainActivity) {
            if (!controller.isSkipExitConfirmation()) {
                ((MainActivity) getActivity()).showExitConfirmationDialog();
            } else {
                requireActivity().finish();
            }
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Finds the floating button in the activity layout each time, because it belongs to the
     * activity and not to this fragment.
     */
    public void showFab() {
        FloatingActionButton fab = requireActivity().findViewById(R.id.button_floating_action);
        fab.show();
    }

    public void hideFab() {
        FloatingActionButton fab = requireActivity().findViewById(R.id.button_floating_action);
        fab.hide();
    }
    // SwipeRefreshLayout
    @Override
    public void onRefresh() {
        // The spinner is stopped right after the sync is started, so the indicator does not wait
        // for the sync to finish.
        CloudFunctions.sync(requireContext());
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // Простой класс пары: заметка и имя файла
    private static class Pair<F, S> {
        /**
         * Immutable pair that keeps each display item together with its filename, so sorting and
         * filtering move both at once.
         */
        private final F first;
        private final S second;

        Pair(F first, S second) {
            this.first = first;
            this.second = second;
        }

        F getFirst() {
            return first;
        }

        S getSecond() {
            return second;
        }
    }
}
