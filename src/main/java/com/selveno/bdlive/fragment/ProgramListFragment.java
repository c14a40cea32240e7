package com.selveno.bdlive.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import stream.StreamRequest;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdlive.R;
import com.selveno.bdlive.adapter.SingleDomainItemAdapter;
import com.selveno.bdlive.entity.Program;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import helper.DateHelper;

/**
 * Program list page fragment: displays a day's program list, supports item selection and scheduled refresh
 */
public class ProgramListFragment
        extends BaseFragment {
    private final static String SAVE_KEY_PROGRAM = "program";
    private final static String SAVE_KEY_DATE = "date";
    private final static String SAVE_KEY_FIRST = "first";
    private final static String SAVE_KEY_URL = "url";
    private final static String SAVE_KEY_AUTH = "auth";

    /**
     * Listener interface: callback when playback stream changes or program ends
     */
    public interface ProgramListener {
        void onStreamChanged(StreamRequest stream, boolean isAutoPlay);

        void onStopStream();

        void onDomainChanged(String date, int newIndex, int playingIndex);

        void onEndReached(boolean isToday);
    }

    public Program program;
    public String date;
    public SingleDomainItemAdapter adapter;
    public ScheduledExecutorService scheduler;
    public boolean firstLoad;
    public RecyclerView recyclerView;
    public Runnable refreshTask;
    public Runnable dayEndTask;
    public String url;
    public String auth;
    public ScheduledExecutorService pollScheduler;
    public volatile long lastScrollTime;
    public StreamRequest stream;
    public ProgramListFragment.ProgramListener listener;

    // Current selected program index, -1=not started/no stream, 999=program ended, >=0=selected index
    public int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same keys are also read in initParams; both must match the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            program = (Program) savedInstanceState.getSerializable(SAVE_KEY_PROGRAM);
            date = savedInstanceState.getString(SAVE_KEY_DATE);
            firstLoad = savedInstanceState.getBoolean(SAVE_KEY_FIRST);
            url = savedInstanceState.getString(SAVE_KEY_URL);
            auth = savedInstanceState.getString(SAVE_KEY_AUTH);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollScheduler != null) {
            pollScheduler.shutdown();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every field restored in onCreate and initParams is written here; a new saved field needs
        // a key in all three places.
        outState.putSerializable(SAVE_KEY_PROGRAM, program);
        outState.putString(SAVE_KEY_DATE, date);
        outState.putString(SAVE_KEY_URL, url);
        outState.putString(SAVE_KEY_AUTH, auth);
        outState.putBoolean(SAVE_KEY_FIRST, firstLoad);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_program_list;
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            program = (Program) savedInstanceState.getSerializable(SAVE_KEY_PROGRAM);
            date = savedInstanceState.getString(SAVE_KEY_DATE);
            firstLoad = savedInstanceState.getBoolean(SAVE_KEY_FIRST);
            url = savedInstanceState.getString(SAVE_KEY_URL);
            auth = savedInstanceState.getString(SAVE_KEY_AUTH);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // Polling thread: report the idle state after 2 seconds without scrolling
        lastScrollTime = System.currentTimeMillis();
        // Runs off the main thread, reading lastScrollTime that the scroll listener writes on the
        // main thread. A view made again replaces the poll of the view before it.
        if (pollScheduler != null) {
            pollScheduler.shutdown();
        }
        pollScheduler = Executors.newScheduledThreadPool(1);
        // Checks once a second after a one-second delay; while idle past 2000 ms it reports "not
        // scrolling" again on every check.
        pollScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // If more than 2 seconds since last scroll and target exists, report not scrolling
                if (System.currentTimeMillis() - lastScrollTime > 2000
                        && programRefresher != null) {
                    programRefresher.update(false, ProgramListFragment.this);
                }
            }
        }, 1, 1, TimeUnit.SECONDS);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A call with no movement comes after a layout and is no scroll.
                if (dx == 0 && dy == 0) {
                    return;
                }
                lastScrollTime = System.currentTimeMillis();
                if (programRefresher != null) {
                    programRefresher.update(true, ProgramListFragment.this);
                }
            }
        });
        // Needs recyclerView from initView and a non-null program, either restored or set before
        // this runs.
        setupAdapter();
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.list);
    }

    /**
     * Initialize adapter and RecyclerView: based on program data and current state calculate selectedIndex, auto-play appropriate stream
     */
    private void setupAdapter() {
        // With no pull domains, selectedIndex is still its default 0 when the current stream is
        // built.
        if (program.getPullDomain().isEmpty()) {
            // No playback domain, play current stream directly
            playCurrentStream();
            return;
        }
        // Calculate initial selected index based on current time and schedule
        selectedIndex = findCurrentIndex();
        // Create adapter with initial selection
        adapter = new SingleDomainItemAdapter(activity, program, selectedIndex);
        adapter.setOnItemClickListener(new SingleDomainItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                highlightItem(position);
                playDomain(position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        if (selectedIndex != 999) {
            // Before or during schedule: schedule the refresh for the upcoming period
            scheduleRefresh();
            // A negative result leaves nothing playing or highlighted.
            int lastPlayableIndex = program.getLastPlayable(selectedIndex);
            if (lastPlayableIndex >= 0) {
                highlightItem(lastPlayableIndex);
                playDomain(lastPlayableIndex);
            }
        } else if (selectedIndex == 999) {
            String todayDate = new DateHelper().format("yyyy-MM-dd");
            // Today after the last program: play the last playable one
            if (date.equals(todayDate)) {
                // Past dates that ended get no auto-play; only today does.
                int lastPlayableIndex = program.getLastPlayable(program.getPullDomain().size() - 1);
                highlightItem(lastPlayableIndex);
                playDomain(lastPlayableIndex);
            }
        }
    }

    /**
     * According to current timestamp and program schedule, find suggested index
     *
     * @return -1 before the programs start, 999 after they ended, otherwise the index of the current program
     */
    public final int findCurrentIndex() {
        List<String> startTimeStampList = program.getStartTimeStamp();
        List<String> endTimeStampList = program.getEndTimeStamp();
        // Current time is in epoch seconds as a decimal string, and schedule entries are compared
        // to it as strings, so order matches numeric order only when both have the same digit
        // count.
        String curTime = System.currentTimeMillis() / 1000 + "";
        for (int i = 0; i < startTimeStampList.size(); i++) {
            // For last item, check if time range covers current moment
            if (i == startTimeStampList.size() - 1) {
                if (curTime.compareTo(startTimeStampList.get(i)) >= 0
                        && curTime.compareTo(endTimeStampList.get(i)) < 0) {
                    return i;
                }
            } else {
                if (curTime.compareTo(startTimeStampList.get(i)) >= 0
                        && curTime.compareTo(startTimeStampList.get(i + 1)) < 0) {
                    return i;
                }
            }
        }
        // Current time not in schedule: distinguish past/future/today
        String todayDate = new DateHelper().format("yyyy-MM-dd");
        // yyyy-MM-dd strings compare lexicographically in calendar order.
        if (date.compareTo(todayDate) > 0) {
            // Future date: no stream yet
            return -1;
        } else if (date.compareTo(todayDate) < 0) {
            // Past date: program ended
            return 999;
        } else {
            // Today but not within current time interval
            if (startTimeStampList.size() > 0 && curTime.compareTo(startTimeStampList.get(0)) < 0) {
                // Before first program start: default to before start
                return -1;
            }
            // Also reached today when the start list is empty.
            return 999;
        }
    }

    /**
     * Highlight item and notify target to stop current playback
     */
    public final void highlightItem(int position) {
        if (listener != null) {
            listener.onStopStream();
        }
        adapter.setSelectedPosition(position);
    }

    /**
     * Just select specified item (visual only), without triggering playback callback
     *
     * @param index Item index to select
     */
    public void selectItem(int index) {
        if (adapter != null) {
            adapter.setSelectedPosition(index);
        }
    }

    /**
     * Called when timer triggers: refresh the playing index according to current time
     */
    public void refreshSelection() {
        selectedIndex = findCurrentIndex();
        adapter.setPlayingIndex(selectedIndex);
        // Reschedule next refresh
        scheduleRefresh();
    }

    /**
     * Play current stream
     * Uses the start and end time of the current entry when present, otherwise one hour around now.
     */
    public final void playCurrentStream() {
        // Epoch seconds; the fallback window is one hour either side, e.g. now=1000000 gives
        // 996400 to 1003600.
        long end = System.currentTimeMillis() / 1000;
        // Use current catalog start/end time
        if (program.getStartTimeStamp() == null
                || program.getStartTimeStamp().size() <= selectedIndex
                || program.getEndTimeStamp() == null
                || program.getEndTimeStamp().size() <= selectedIndex) {
            stream = new StreamRequest(url, end - 3600, end + 3600, auth);
        } else {
            stream = new StreamRequest(url,
                    program.getStartTimeStamp().get(selectedIndex),
                    program.getEndTimeStamp().get(selectedIndex),
                    auth);
        }
        stream.setName("");
        if (listener != null) {
            listener.onStreamChanged(stream, true);
        }
    }

    public void setListener(ProgramListFragment.ProgramListener listener) {
        this.listener = listener;
    }

    /**
     * Schedule next program refresh at the next program's start time, or the day-end task after the last one
     */
    public final void scheduleRefresh() {
        // Both tasks are built once and reused by every reschedule.
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Need to run in main thread
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshSelection();
                        }
                    });
                }
            };
        }
        if (dayEndTask == null) {
            dayEndTask = new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Play complete
                            boolean isToday = (adapter.getSelectedPosition() == program.getStartTimeStamp().size() - 1);
                            selectedIndex = 999;
                            adapter.setPlayingIndex(selectedIndex);
                            if (isToday) {
                                // Clears the selection only after the last program has ended.
                                adapter.setSelectedPosition(-1);
                            }
                            if (listener != null) {
                                listener.onEndReached(isToday);
                            }
                        }
                    });
                }
            };
        }
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // Index -1 (before start) schedules for the first program; 999 and the last index fall
        // through to the day-end branch.
        if (selectedIndex + 1 < program.getStartTimeStamp().size()) {
            long start = Long.parseLong(program.getStartTimeStamp().get(selectedIndex + 1));
            long now = System.currentTimeMillis() / 1000;
            // If that start has already passed, nothing is scheduled and refreshes stop.
            if (start > now) {
                scheduler.schedule(refreshTask,
                        start - now, TimeUnit.SECONDS);
            }
        } else { // Refresh playback when time is end time
            // The day-end task fires at the later of the last program's end and midnight after
            // date, e.g. a last end before midnight still waits until midnight.
            long end = Long.parseLong(program.getLastEndTime());
            long endMili = new DateHelper(date, "yyyy-MM-dd").startOfDay().addDays(1).getTimeInMillis();
            end = Math.max(end, endMili / 1000);
            long now = System.currentTimeMillis() / 1000;
            if (end > now) {
                scheduler.schedule(dayEndTask,
                        end - now, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Play the stream of the given program index and notify the listener
     * @param position index of the program to play
     */
    public final void playDomain(int position) {
        // Clamp the index to the list range
        if (position > program.getPullDomain().size() - 1) {
            position = program.getPullDomain().size() - 1;
        } else if (position < 0) {
            position = 0;
        }
        stream = new StreamRequest(program.getPullDomain().get(position),
                program.getStartTimeStamp().get(position),
                program.getEndTimeStamp().get(position),
                auth);
        stream.setName(program.getName().get(position));
        String today = new DateHelper().format("yyyy-MM-dd");
        // True only for today and when the chosen index equals the schedule's current index.
        boolean isToday = date.equals(today) && this.selectedIndex == position;
        if (listener != null) {
            // Suspended program: pass no stream
            if (program.getName().get(position).endsWith("(停播)")) {
                listener.onStreamChanged(null, isToday);
            } else {
                listener.onStreamChanged(stream, isToday);
            }
            // Playing index is reported only for today; other dates report -1.
            listener.onDomainChanged(date,
                    position, date.equals(today) ? this.selectedIndex : -1);
        }
    }
}
