package com.vallero.homeserviceswebkittemplate.shared.inbox

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.models.Inbox.InboxMessage
import com.vallero.homeserviceswebkittemplate.shared.receivers.InboxUpdatedReceiver
import com.velrevio.mxt_ecomm_shared_android.adapters.CategoryRecyclerAdapter
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils
import dialogs.AlertDialogBuilder
import ids.ViewIds
import app.settings.ConfigurationsManager

import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class InboxActivity : BackgroundLocationPermissionActivity() {

    private val refreshReceiver: InboxUpdatedReceiver = object : InboxUpdatedReceiver() {

        override fun onInboxUpdated() {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInbox).isRefreshing = false
            refreshMessages(this@InboxActivity)
        }
    }

    private lateinit var adapter: CategoryRecyclerAdapter

    private var messagesByStatus: HashMap<String, MutableList<InboxMessage>> = HashMap<String, MutableList<InboxMessage>>().apply {
        put("unread", mutableListOf())
        put("read", mutableListOf())
    }

    private fun configureSection(category: CategoryRecyclerAdapter.Category, isNew: Boolean) {

        category.headerLayoutId = R.layout.inbox_header
        category.headerData = isNew
        category.headerBinder = object : CategoryRecyclerAdapter.Category.Binder() {
            override fun bind(holder: CategoryRecyclerAdapter.Holder, data: Any?, index: Int) {

                val isNew = data as? Boolean ?: return

                val badge = holder.findView<AppCompatTextView>(R.id.badge)
                if (isNew) {
                    badge?.apply {
                        visibility = View.VISIBLE
                        val drawable = GradientDrawable().apply {
                            colors = intArrayOf(ConfigurationsManager.instance.accentColor, ConfigurationsManager.instance.accentColor)
                            cornerRadius = MagneticUtils.dpToPx(context, 40f)
                        }
                        background = drawable
                        text = if ((getMessagesByStatus(this@InboxActivity)["unread"]?.size
                                        ?: 0) > 9)
                            "9+"
                        else
                            (getMessagesByStatus(this@InboxActivity)["unread"]?.size ?: 0).toString()
                    }
                } else {
                    badge?.visibility = View.GONE
                }
                holder.findView<AppCompatTextView>(R.id.tutTitle)?.text = getString(if (isNew) R.string.new_messages else R.string.earlier_messages)
            }

        }

        category.bodyLayoutId = R.layout.inbox_item
        category.bodyBinder = object : CategoryRecyclerAdapter.Category.Binder() {
            override fun bind(holder: CategoryRecyclerAdapter.Holder, data: Any?, index: Int) {

                val message = data as? InboxMessage ?: return

                holder.findView<AppCompatTextView>(R.id.tutTitle)?.apply {
                    setTypeface(null, if (!message.read) Typeface.BOLD else Typeface.NORMAL)
                    text = message.subject
                }
                holder.findView<AppCompatTextView>(R.id.body)?.text = message.body

                val days = TimeUnit.MILLISECONDS.toDays(Math.abs(message.createDate.time - Date().time))
                val time = when {
                    DateUtils.isToday(message.createDate.time) -> "Today"
                    days in 0..1 -> "Yesterday"
                    days in 2..7 -> "$days Days Ago"
                    else -> {
                        val week = days / 7
                        week.toString() + " Week" + (if (week == 1L) "" else "s") + " Ago"
                    }
                }
                holder.findView<AppCompatTextView>(R.id.timestamp)?.text = time

                holder.itemView.setOnClickListener {
                    InboxManager.instance.markRead(message)
                    val data = Intent()
                    data.putExtra("action", message.action)
                    data.putExtra("launchType", ARLaunchType.Message)
                    setResult(49, data)
                    finish()
                }

                holder.itemView.setOnLongClickListener {

                    AlertDialogBuilder(it.context)
                            .setTitle("Delete")
                            .setMessage("Are you sure you would like to delete this message? Once deleted, it cannot be undone.")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Delete") { _, _ ->
                                message.hidden = true
                                InboxManager.instance.saveMessage(message)
                                refreshMessages(this@InboxActivity)
                            }
                            .show()
                    true
                }
            }
        }
    }

    private fun partitionMessages() {
        val messages = InboxManager.instance.messages
        messagesByStatus["unread"] = messages.filter { !it.read }.toMutableList()
        messagesByStatus["read"] = messages.filter { it.read }.toMutableList()

        adapter.apply {
            findCategory("unread")?.items = messagesByStatus["unread"] ?: mutableListOf()
            findCategory("read")?.items = messagesByStatus["read"] ?: mutableListOf()
            rebuild()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInbox).apply {
            setColorSchemeColors(ConfigurationsManager.instance.accentColor)
            setOnRefreshListener {
                InboxManager.instance.fetchMessages()
            }
        }

        adapter = object : CategoryRecyclerAdapter() {
            override fun rebuild() {
                val hasNew = !messagesByStatus["read"].isNullOrEmpty()
                        || messagesByStatus["unread"].isNullOrEmpty()
                setCategoryVisible("read", hasNew)
                super.rebuild()
            }
        }.apply {
            addCategory(CategoryRecyclerAdapter.Category("unread").apply {
                configureSection(this, true)
                headerRequiresItems = true
            })
            addCategory(CategoryRecyclerAdapter.Category("read").apply {
                configureSection(this, false)
                placeholderLayoutId = R.layout.inbox_placeholder
            })
        }

        findViewById<RecyclerView>(ViewIds.recyclerViewInbox).adapter = adapter

        partitionMessages()
    }

    override fun onPause() {
        refreshReceiver.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        refreshReceiver.register(this)
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInbox).isRefreshing = InboxManager.instance.isFetching
        if (!InboxManager.instance.isFetched) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInbox).isRefreshing = true
            InboxManager.instance.fetchMessages()
        }
    }

    companion object {

        fun launch(activity: Activity) {
            activity.startActivityForResult(Intent(activity, InboxActivity::class.java), 48)
        }

        private fun refreshMessages(activity: InboxActivity) {
            activity.partitionMessages()
        }

        private fun getMessagesByStatus(activity: InboxActivity): HashMap<String, MutableList<InboxMessage>> {
            return activity.messagesByStatus
        }

    }
}
