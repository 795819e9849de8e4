/*
 * Static helpers that the app's screens share. Most of the code picks image URLs from a Post: it
 * checks the post's thumbnail string, its own size variants (thumbnail_images) and each
 * attachment's images, and it treats a URL as usable only when it is longer than six characters.
 * Other helpers build display names for authors and commenters, rebuild the navigation menu from
 * categories and event tags, create a folder on external storage, scale bitmaps and open the about
 * page. CachePath and CreateFolderCach are static state that only CreatePrivatePath sets, so they
 * hold no useful value until it has run.
 */
package ir.selsalor.ac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import bejo.jsonapi.Attachment;
import bejo.jsonapi.Author;
import bejo.jsonapi.Category;
import bejo.jsonapi.Comment;
import bejo.jsonapi.EventTag;
import bejo.jsonapi.Post;
import bejo.jsonapi.ThumbnailNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JA_Config {
    /**
     * Scales bm to exactly newWidth by newHeight, with separate factors for each axis, so the
     * aspect ratio can change. For example, 200x100 resized to 100x100 gives scaleWidth 0.5 and
     * scaleHeight 1.0. The source bitmap is recycled whenever a new one is returned, so callers
     * must use only the returned bitmap afterwards.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The cast to float is needed: integer division would turn 100/200 into 0 and collapse the
        // bitmap.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // createBitmap hands back bm itself when nothing changes: it must not be recycled then
        if (resizedBitmap != bm) bm.recycle();
        return resizedBitmap;
    }

    /**
     * The folder named after the package, directly under the external storage root. It stays null
     * until CreatePrivatePath runs.
     */
    public static String CachePath;

    /**
     * Sets CachePath, then records in CreateFolderCach whether that folder is there. The flag is
     * true when the path already exists or mkdirs creates it. It is false when mkdirs fails or
     * anything throws; in that case the stack trace is printed and nothing is rethrown.
     */
    public static void CreatePrivatePath(Context this_) {
        try {
            CachePath = Environment.getExternalStorageDirectory() + File.separator + this_.getPackageName();
            File appDir = new File(CachePath);
            // exists() already covers directories, so a plain file at that path also sets the flag
            // to true.
            if (appDir.exists() || appDir.isDirectory()) {
                CreateFolderCach = true;
            } else {
                if (!appDir.mkdirs()) {
                    CreateFolderCach = false;
                } else CreateFolderCach = true;
            }
        } catch (Exception ex) {
            CreateFolderCach = false;
            ex.printStackTrace();
        }
    }

    /**
     * The outcome of the last CreatePrivatePath call: false until it runs and false after any
     * failure.
     */
    public static boolean CreateFolderCach = false;

    /**
     * Returns the first usable URL, smallest image first. It tries p.thumbnail, then the post's
     * variants in the order thumbnail, medium, post_thumbnail, large, full, then each attachment
     * in the order post_thumbnail, thumbnail, medium, large, full. It returns "" when nothing
     * qualifies. p.thumbnail and every url read here are dereferenced without null checks, so they
     * must be non-null.
     */
    public static String getThumbSmall(Post p) {
        if (p == null) return "";
        // The length test uses the trimmed text, so a thumbnail made only of spaces is skipped,
        // but the untrimmed string is what gets returned.
        if (p.thumbnail.trim().length() > 6) return p.thumbnail;

        if (p.thumbnail_images != null) {

            if (p.thumbnail_images.thumbnail != null)
                if (p.thumbnail_images.thumbnail.url.length() > 6)
                    return p.thumbnail_images.thumbnail.url;

            if (p.thumbnail_images.medium != null)
                if (p.thumbnail_images.medium.url.length() > 6)
                    return p.thumbnail_images.medium.url;

            if (p.thumbnail_images.post_thumbnail != null)
                if (p.thumbnail_images.post_thumbnail.url.length() > 6)
                    return p.thumbnail_images.post_thumbnail.url;

            if (p.thumbnail_images.large != null)
                if (p.thumbnail_images.large.url.length() > 6)
                    return p.thumbnail_images.large.url;

            if (p.thumbnail_images.full != null)
                if (p.thumbnail_images.full.url.length() > 6)
                    return p.thumbnail_images.full.url;
        }
        if (p.attachments != null)
            if (p.attachments.size() > 0)
                for (Attachment at : p.attachments) {
                    if (at.images != null) {

                        if (at.images.post_thumbnail != null)
                            if (at.images.post_thumbnail.url.length() > 6)
                                return at.images.post_thumbnail.url;

                        if (at.images.thumbnail != null)
                            if (at.images.thumbnail.url.length() > 6)
                                return at.images.thumbnail.url;

                        if (at.images.medium != null)
                            if (at.images.medium.url.length() > 6)
                                return at.images.medium.url;

                        if (at.images.large != null)
                            if (at.images.large.url.length() > 6)
                                return at.images.large.url;

                        if (at.images.full != null)
                            if (at.images.full.url.length() > 6)
                                return at.images.full.url;
                    }
                }
        return "";
    }

    /**
     * Resolves in this order. First comes p.thumbnail, but only when first_orginall is set and
     * thumbnail_images is non-null. Next come the attachments, largest variant first (full, large,
     * medium, post_thumbnail, thumbnail). Last comes the trimmed p.thumbnail, and then "". Unlike
     * getThumbSmall, the post's own size variants are never returned here.
     */
    public static String getThumbSize(Post p, int BestSize, boolean first_orginall, boolean SmallPriority) {
        if (p == null) return "";

        if (p.thumbnail_images != null) {
            if (first_orginall)
                if (p.thumbnail.length() > 6)
                    return p.thumbnail;

            if (SmallPriority) {
                // Each pair holds a variant and BestSize minus its width. For example, BestSize
                // 600 and a width of 1024 give -424.
                List<Pair<ThumbnailNode, Integer>> l = new ArrayList<>();
                ThumbnailNode Larged = null, Smalled = null;

                if (p.thumbnail_images.full != null)
                    if (p.thumbnail_images.full.url.length() > 6)
                        l.add(new Pair<>(p.thumbnail_images.full, BestSize - p.thumbnail_images.full.width));

                if (p.thumbnail_images.large != null)
                    if (p.thumbnail_images.large.url.length() > 6)
                        l.add(new Pair<>(p.thumbnail_images.large, BestSize - p.thumbnail_images.large.width));

                if (p.thumbnail_images.medium != null)
                    if (p.thumbnail_images.medium.url.length() > 6)
                        l.add(new Pair<>(p.thumbnail_images.medium, BestSize - p.thumbnail_images.medium.width));

                if (p.thumbnail_images.post_thumbnail != null)
                    if (p.thumbnail_images.post_thumbnail.url.length() > 6)
                        l.add(new Pair<>(p.thumbnail_images.post_thumbnail, BestSize - p.thumbnail_images.post_thumbnail.width));
                if (p.thumbnail_images.thumbnail != null)
                    if (p.thumbnail_images.thumbnail.url.length() > 6)
                        l.add(new Pair<>(p.thumbnail_images.thumbnail, BestSize - p.thumbnail_images.thumbnail.width));

                // only the first candidate is picked; the picked nodes are not used further
                for (Pair<ThumbnailNode, Integer> t : l) {
                    if (Larged == null)
                        Larged = t.first;
                    if (Smalled == null)
                        Smalled = t.first;
                }
            }
        }

        // The first attachment, in list order, that has any usable variant supplies the URL.
        if (p.attachments != null)
            if (p.attachments.size() > 0)
                for (Attachment at : p.attachments) {
                    if (at.images != null) {
                        if (at.images.full != null)
                            if (at.images.full.url.length() > 6)
                                return at.images.full.url;

                        if (at.images.large != null)
                            if (at.images.large.url.length() > 6)
                                return at.images.large.url;

                        if (at.images.medium != null)
                            if (at.images.medium.url.length() > 6)
                                return at.images.medium.url;
                        if (at.images.post_thumbnail != null)
                            if (at.images.post_thumbnail.url.length() > 6)
                                return at.images.post_thumbnail.url;
                        if (at.images.thumbnail != null)
                            if (at.images.thumbnail.url.length() > 6)
                                return at.images.thumbnail.url;
                    }
                }
        // The final fallback uses the trimmed length, so a thumbnail that passed no earlier test
        // can still be returned here.
        if (p.thumbnail.trim().length() > 6) return p.thumbnail;
        return "";
    }

    /**
     * Collects at most one URL from the post's own variants, trying large before full, then
     * medium, post_thumbnail and thumbnail. It then adds one URL for each attachment that has a
     * usable variant, in the same order. The returned list is never null: a null post gives an
     * empty list. URLs are not deduplicated, so a post variant and an attachment can add the same
     * address twice.
     */
    public static List<String> getAllUrl(Post p) {
        List<String> res = new ArrayList<>();
        if (p == null) return res;
        if (p.thumbnail_images != null) {

            if (p.thumbnail_images.large != null && p.thumbnail_images.large.url.length() > 6) {
                res.add(p.thumbnail_images.large.url);
            } else if (p.thumbnail_images.full != null && p.thumbnail_images.full.url.length() > 6) {
                res.add(p.thumbnail_images.full.url);
            } else if (p.thumbnail_images.medium != null && p.thumbnail_images.medium.url.length() > 6) {
                res.add(p.thumbnail_images.medium.url);
            } else if (p.thumbnail_images.post_thumbnail != null && p.thumbnail_images.post_thumbnail.url.length() > 6) {
                res.add(p.thumbnail_images.post_thumbnail.url);
            } else if (p.thumbnail_images.thumbnail != null && p.thumbnail_images.thumbnail.url.length() > 6) {
                res.add(p.thumbnail_images.thumbnail.url);
            }
        }
        if (p.attachments != null)
            if (p.attachments.size() > 0)
                for (Attachment at : p.attachments) {
                    if (at.images != null) {

                        if (at.images.large != null) {
                            if (at.images.large.url.length() > 6) {
                                res.add(at.images.large.url);
                                // continue jumps to the next attachment, so each attachment
                                // contributes at most one URL, its largest usable one.
                                continue;
                            }
                        }
                        if (at.images.full != null) {
                            if (at.images.full.url.length() > 6) {
                                res.add(at.images.full.url);
                                continue;
                            }
                        }
                        if (at.images.medium != null) {
                            if (at.images.medium.url.length() > 6) {
                                res.add(at.images.medium.url);
                                continue;
                            }
                        }
                        if (at.images.post_thumbnail != null) {
                            if (at.images.post_thumbnail.url.length() > 6) {
                                res.add(at.images.post_thumbnail.url);
                                continue;
                            }
                        }
                        if (at.images.thumbnail != null) {
                            if (at.images.thumbnail.url.length() > 6) {
                                res.add(at.images.thumbnail.url);
                                continue;
                            }
                        }
                    }
                }
        // p.thumbnail is only a fallback. A post with two attachments that each have a large image
        // yields exactly those two URLs, and the thumbnail is left out.
        if (res.size() == 0 && p.thumbnail.trim().length() > 6)
            res.add(p.thumbnail);
        return res;
    }

    /**
     * Uses the same large-first order as getAllUrl but returns only the first hit. The post's own
     * variants come before attachments, then the trimmed p.thumbnail, then "".
     */
    public static String getThumbLarg(Post p) {
        if (p == null) return "";
        if (p.thumbnail_images != null) {

            if (p.thumbnail_images.large != null)
                if (p.thumbnail_images.large.url.length() > 6) {
                    return p.thumbnail_images.large.url;
                }
            if (p.thumbnail_images.full != null)
                if (p.thumbnail_images.full.url.length() > 6) {
                    return p.thumbnail_images.full.url;
                }
            if (p.thumbnail_images.medium != null)
                if (p.thumbnail_images.medium.url.length() > 6) {
                    return p.thumbnail_images.medium.url;
                }
            if (p.thumbnail_images.post_thumbnail != null)
                if (p.thumbnail_images.post_thumbnail.url.length() > 6) {
                    return p.thumbnail_images.post_thumbnail.url;
                }
            if (p.thumbnail_images.thumbnail != null)
                if (p.thumbnail_images.thumbnail.url.length() > 6) {
                    return p.thumbnail_images.thumbnail.url;
                }
        }
        if (p.attachments != null)
            if (p.attachments.size() > 0)
                for (Attachment at : p.attachments) {
                    if (at.images != null) {

                        if (at.images.large != null) {
                            if (at.images.large.url.length() > 6) {
                                return at.images.large.url;
                            }
                        }
                        if (at.images.full != null) {
                            if (at.images.full.url.length() > 6) {
                                return at.images.full.url;
                            }
                        }
                        if (at.images.medium != null) {
                            if (at.images.medium.url.length() > 6) {
                                return at.images.medium.url;
                            }
                        }
                        if (at.images.post_thumbnail != null) {
                            if (at.images.post_thumbnail.url.length() > 6) {
                                return at.images.post_thumbnail.url;
                            }
                        }
                        if (at.images.thumbnail != null) {
                            if (at.images.thumbnail.url.length() > 6) {
                                return at.images.thumbnail.url;
                            }
                        }
                    }
                }
        if (p.thumbnail.trim().length() > 6) return p.thumbnail;
        return "";
    }

    /**
     * When first_name plus last_name has at least 4 characters, returns them joined by a space.
     * For example, "Ann" and "Lee" give "Ann Lee", while "Al" and "" fall through. Otherwise it
     * returns the longer of nickname and name, and name on a tie. Concatenation turns a null name
     * part into the text "null", which counts toward the four characters.
     */
    public static String getAuthorName(Author a) {
        if (a == null) return "";
        return (a.first_name + a.last_name).length() >= 4 ? (a.first_name + " " + a.last_name) : ((a.nickname.length() > a.name.length()) ? a.nickname : a.name);
    }

    /**
     * res is "" when c.author is null, or when the author's name parts are short and both nickname
     * and name are empty. The comment's own name field is then used instead.
     */
    public static String getCommentName(Comment c) {
        if (c == null) return "";

        String res = getAuthorName(c.author);
        if ("".equals(res)) res = c.name;

        return res;
    }

    /**
     * Rebuilds the menu's dynamic part, first removing groups 100, 2000 and 99 so that repeated
     * calls do not stack duplicates. Group 100 holds a disabled category header, an optional "all"
     * entry (MainActivity only) and the visible categories. Group 2000 holds the event tags, and
     * group 99 holds About. this_ supplies the strings and resources and must be the screen the
     * tag clicks open from.
     */
    public static void setMenus(final Context this_, List<Category> category_labels, Menu menu, int ICON, List<EventTag> Menus) {
        menu.removeGroup(100);
        menu.removeGroup(2000);
        menu.removeGroup(99);
        int i = 0;
        MenuItem mi = menu.add(100, 1000, 0, this_.getString(R.string.category));
        mi.setEnabled(false);
        if (this_ instanceof MainActivity) {
            if (Extensions.ShowAllPosts()) {
                MenuItem sm_ = menu.add(100, 1000, i, this_.getString(R.string.all_apps));
                sm_.setIcon(ICON);
                sm_.setCheckable(false);
            }
        }
        int categoryItems = 0;
        for (Category cat : category_labels) {
            i++;
            // i is advanced before the skip, so a category's item id is always 1000 plus its
            // 1-based position in category_labels. The third category gets id 1003 even when the
            // first two are hidden.
            if (cat.is_menu == false) continue;

            MenuItem sm = menu.add(100, i + 1000, i, cat.title);

            categoryItems++;
            sm.setCheckable(false);
            sm.setIcon(ICON);
        }
        // Removing the whole group also drops the header and the "all" entry when no category is
        // marked for the menu.
        if (categoryItems == 0) {
            menu.removeGroup(mi.getGroupId());
        }
        if (Menus != null) {
            if (Menus.size() > 0) {

                for (final EventTag tag : Menus) {
                    // Every tag item shares id 2000, so the items are told apart only by their own
                    // click listeners.
                    MenuItem menu_item = menu.add(2000, 2000, i, tag.title);
                    menu_item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem mi) {
                            Config.OpenIntent(tag.event, this_, null, true);
                            // Returning false does not consume the click, so the menu's normal
                            // item handling still runs after the intent is opened.
                            return false;
                        }
                    });
                    // tag.icon must be non-null. The drawable is looked up by that name, and
                    // ic_language is the fallback when the lookup fails.
                    if (!"".equals(tag.icon)) {
                        int resID = Config.getStringResourceByName(this_, "drawable", tag.icon, R.drawable.ic_language);
                        menu_item.setIcon(resID);
                    } else menu_item.setIcon(R.drawable.ic_language);
                    i++;
                }
            }
        }
        // Ordering by i places About after all category and tag items.
        MenuItem m_about = menu.add(99, 99, i, R.string.about);
        m_about.setIcon(Config.getStringResourceByName(this_, "drawable", "ic_info", R.drawable.ic_info));
    }

    /**
     * Opens the single-page screen with id -1.
     */
    public static void openAbout(final Context this_) {
        Intent about = new Intent(this_, OnePageActivity.class);

        about.putExtra("id", -1);
        this_.startActivity(about);
    }


}
