/*
 * Rewrites an edited project's faces, pages, ids and text frames in place according to its product
 * name and returns the project serialized as XML. fixProject first turns whole-number font sizes
 * into integers on every page, then takes the first product branch that matches. The flipbook,
 * squarebook and notebook variants go to FlipbookFixer, SquarebookFixer and GenericTemplateFixer,
 * whose XML is returned directly. Every other branch edits the project and falls through to the
 * shared serialization at the end. A product that matches no branch gets only the font-size
 * change.
 */
package app.ixritra.fix;

import com.cyvetra.editor.templates.item.Face;
import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

import java.util.ArrayList;

import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.util2.AppUtils;

public class BookTemplateFixer {

    /**
     * The project passed in is changed and then serialized, so callers see the edits on the same
     * object. Each branch reads project.getProduct() again, so the product must not be null.
     */
    public static String fixProject(ProjectEditor project) {
        for (Page page : project.getPages()) {
            for (TextFrame tf : page.texts) {
                // Normalize font sizes like "12.0" to "12"
                if (tf.fontSize.contains(".0")) {
                    String[] split = tf.fontSize.split("\\.");
                    // The contains test also matches values such as "12.05". Splitting on the
                    // literal dot gives ["12", "05"], so only a fraction of exactly "0" is
                    // stripped and "12.05" stays as it is.
                    if (split[1].equals("0")) {
                        tf.fontSize = split[0];
                    }
                }
            }
        }

        // Delegated branches return at once and skip the toXmlString call at the end of this
        // method.
        if ( project.getProduct().equalsIgnoreCase( "flipbook" ) || project.getProduct().equalsIgnoreCase( "flipbook-square" ) ) {
            return FlipbookFixer.fixFlipbook( project );
        } else if ( project.getProduct().equalsIgnoreCase( "squarebook" ) ) {
            return SquarebookFixer.fixSquarebook( project );
        } else if ( project.getProduct().equalsIgnoreCase( "notebook" ) || project.getProduct().equalsIgnoreCase( "notebook-l" ) || project.getProduct().equalsIgnoreCase( "2015notebook" ) || project.getProduct().equalsIgnoreCase( "2016notebook" ) ) {
            return GenericTemplateFixer.fixGeneric(project);
        } else if ( project.getProduct().equalsIgnoreCase( "bunko" ) || project.getProduct().equalsIgnoreCase( "bunko-l" ) ) {
            // p stays an empty new page when no cloth face has a front cover, and the girdle copy
            // loop below then reads that page's texts.
            Page p = new Page();

            // Only the index of the last flypage face found is kept. It is removed after the scan,
            // so indexes do not shift while the loop still reads the list.
            int flypageId = -1;
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl face = project.getFaceList().get(i);
                if (face.type.equalsIgnoreCase("flypage")) {
                    flypageId = i;
                } else if (face.type.equalsIgnoreCase("cloth")) {
                    for (Page page : face.pages) {
                        // Flap pages on a cloth face lose their layout id, and the front cover
                        // page becomes the source of the girdle texts. If several cloth faces have
                        // front covers, the last one wins.
                        if (page.type.equals("backflap") || page.type.equals("frontflap")) {
                            page.layoutId = "";
                        } else if (page.type.equals("frontcover")) {
                            p = page;
                        }
                    }
                }
            }

            if (flypageId != -1) {
                project.getFaceList().remove(flypageId);
            }

            // Builds a new face of type girdle with five pages in a fixed order: backflap,
            // backcover, spine, girdle, frontflap. Only the girdle page gets content.
            Face paper = new Face();
            paper.type = "girdle";
            paper.setCopies(1);
            paper.pages = new ArrayList<>();

            Page bf = new Page();
            bf.type = "backflap";
            paper.pages.add(bf);

            Page back = new Page();
            back.type = "backcover";
            paper.pages.add(back);

            Page spine = new Page();
            spine.type = "spine";
            paper.pages.add(spine);

            // The girdle carries white copies of the front cover texts
            Page girdle = new Page();
            girdle.type = "girdle";
            girdle.texts = new ArrayList<>();
            for (TextFrame orig : p.texts) {
                // Each frame is copied through the TextFrame copy constructor before the color is
                // set, so setting the color on tf leaves the front cover's frame orig as it was.
                TextFrame tf = new TextFrame(orig);
                tf.setFontColor("#FFFFFF");
                girdle.texts.add(tf);
            }
            paper.pages.add(girdle);

            Page front = new Page();
            front.type = "frontflap";
            paper.pages.add(front);

            // The insert happens after the flypage removal. For example, faces [cover, flypage,
            // body] become [cover, body] and then [cover, girdle, body]. On an empty face list
            // this insert throws IndexOutOfBoundsException.
            project.getFaceList().add(1, paper);

            // dumpProject runs before the shared toXmlString at the end.
            project.dumpProject();
        } else if (ProductHelper.isPhotoPrintProduct(project.getProduct())) {
            // Walks edit indexes from 0 up to the face count minus one and looks up each page by
            // that index. The color matches are exact and case-sensitive, so "#FFFFFF" is left
            // alone. "9999" and "#ffffff" clear the color, and "#000000" becomes "583".
            for (int i = 0; i < project.getFaceList().size(); i++) {
                if (project.findPageByEditIdx(i).backgroundColor.equals("9999")) {
                    project.findPageByEditIdx(i).backgroundColor = "";
                } else if (project.findPageByEditIdx(i).backgroundColor.equals("#ffffff")) {
                    project.findPageByEditIdx(i).backgroundColor = "";
                } else if (project.findPageByEditIdx(i).backgroundColor.equals("#000000")) {
                    project.findPageByEditIdx(i).backgroundColor = "583";
                }
            }

            // The upgrade check is given the whole project as XML, serialized after the background
            // changes above. When it applies, only the first page of each face is examined, and
            // its layout id is cleared if it has a template id. The size-specific id rewrites
            // below are then skipped.
            if (ProductHelper.needsPhotoPrintUpgrade(project.getProduct(), project.toXmlString())) {
                for (FaceImpl faceImpl : project.getFaceList()) {
                    Page page = faceImpl.pages.get(0);
                    if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
                        page.layoutId = "";
                    }
                }
            } else if (project.getProduct().equalsIgnoreCase("photoprints-4x6")) {
                // Each face is cast to FaceAddId, so every face in the list must be one or the
                // cast throws ClassCastException. Layout ids in neither list leave both ids
                // unchanged. The 4x3 and 6x8 branches differ here because they have a default
                // pair.
                for (FaceImpl faceImpl : project.getFaceList()) {
                    Page page = faceImpl.pages.get(0);
                    if (page.layoutId.equals("6353") || page.layoutId.equals("6352") || page.layoutId.equals("6351") || page.layoutId.equals("6350") || page.layoutId.equals("6362")) {
                        ((FaceAddId) faceImpl).id = "434";
                        page.id = "638";
                    } else if (page.layoutId.equals("6359") || page.layoutId.equals("6358") || page.layoutId.equals("6357") || page.layoutId.equals("6356") || page.layoutId.equals("6363")) {
                        ((FaceAddId) faceImpl).id = "435";
                        page.id = "639";
                    }
                }
            } else if (project.getProduct().equalsIgnoreCase("photoprints-4x3")) {
                for (FaceImpl faceImpl : project.getFaceList()) {
                    Page page = faceImpl.pages.get(0);
                    // Any layout other than the three listed takes the second pair, so every face
                    // receives an id in this branch.
                    if (page.layoutId.equals("7053") || page.layoutId.equals("7054") || page.layoutId.equals("7055")) {
                        ((FaceAddId) faceImpl).id = "490";
                        page.id = "729";
                    } else {
                        ((FaceAddId) faceImpl).id = "489";
                        page.id = "728";
                    }
                }
            } else if (project.getProduct().equalsIgnoreCase("photoprints-6x8")) {
                for (FaceImpl faceImpl : project.getFaceList()) {
                    Page page = faceImpl.pages.get(0);
                    if (page.layoutId.equals("7161") || page.layoutId.equals("7162") || page.layoutId.equals("7908") || page.layoutId.equals("7909")) {
                        ((FaceAddId) faceImpl).id = "513";
                        page.id = "761";
                    } else {
                        ((FaceAddId) faceImpl).id = "512";
                        page.id = "760";
                    }
                }
            }
        } else if (project.getProduct().equalsIgnoreCase("diary")) {
            // Clears layout 9990 on the first page of each face and removes faces of the four
            // listed types.
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl face = project.getFaceList().get(i);
                if (face.pages.get(0).layoutId.equals("9990")) {
                    face.pages.get(0).layoutId = "";
                }

                if (face.type.equals("flypage") || face.type.equals("calendar") || face.type.equals("yearlyplan") || face.type.equals("notepage")) {
                    // After a removal, later faces shift down by one. Setting i to -1 lets the
                    // increment bring it back to 0, so no face is skipped. Faces already seen are
                    // checked again. Each pass removes one face, so the loop ends once no listed
                    // type is left.
                    project.getFaceList().remove(i);
                    // restart the scan from the first face
                    i = -1;
                }
            }
        } else if (project.getProduct().equalsIgnoreCase("shashinbook")) {
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl face = project.getFaceList().get(i);
                // Only back cover pages inside faces of type cover lose their layout id.
                if (face.type.equalsIgnoreCase("cover")) {
                    for (Page page : face.pages) {
                        if (page.type.equals("backcover")) {
                            page.layoutId = "";
                        }
                    }
                }
            }
        } else if ( project.getProduct().equalsIgnoreCase( "shashinbook-h" ) ) {
            for ( int i = 0; i < project.getFaceList().size(); i++ ) {
                FaceImpl face = project.getFaceList().get( i );
                if ( face.type.equalsIgnoreCase( "flypage" ) ) {
                    for ( Page p : face.pages ) {
                        if ( p.type.equals( "frontcover_inner" ) ) {
                            face.pages.remove( p );
                            break;
                        }
                    }
                } else if ( face.type.equalsIgnoreCase( "copyright" ) ) {
                    for ( Page p : face.pages ) {
                        if ( p.type.equals( "backcover_inner" ) ) {
                            face.pages.remove( p );
                            break;
                        }
                    }
                }
            }
        } else if (project.getProduct().equalsIgnoreCase("canvas-sr")) {
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl faceImpl = project.getFaceList().get(i);
                // The switch runs for every page of the face, and each case overwrites the face
                // id. On a face with several pages, the last page's layout therefore decides the
                // id. The cast requires each face to be a Face.
                for (Page page : faceImpl.pages) {
                    switch (page.layoutId) {
                        case "6281":
                        case "6396":
                        case "6283":
                        case "6397":
                            ((Face) faceImpl).id = "250";
                            break;
                        default:
                            ((Face) faceImpl).id = "251";
                            break;
                    }
                }
            }
        } else if (project.getProduct().equalsIgnoreCase("canvas-30r")) {
            // Same scheme as canvas-sr, using this size's layout ids and face ids.
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl faceImpl = project.getFaceList().get(i);
                for (Page page : faceImpl.pages) {
                    switch (page.layoutId) {
                        case "6380":
                        case "6443":
                        case "6382":
                        case "6444":
                            ((Face) faceImpl).id = "440";
                            break;
                        default:
                            ((Face) faceImpl).id = "443";
                            break;
                    }
                }
            }
        } else if (project.getProduct().equalsIgnoreCase("canvas-40r")) {
            // Same scheme as canvas-sr, using this size's layout ids and face ids.
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl faceImpl = project.getFaceList().get(i);
                for (Page page : faceImpl.pages) {
                    switch (page.layoutId) {
                        case "6384":
                        case "6474":
                        case "6386":
                        case "6475":
                            ((Face) faceImpl).id = "441";
                            break;
                        default:
                            ((Face) faceImpl).id = "444";
                            break;
                    }
                }
            }
        } else if (project.getProduct().equalsIgnoreCase("canvas-50r")) {
            // Same scheme as canvas-sr, using this size's layout ids and face ids.
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl faceImpl = project.getFaceList().get(i);
                for (Page page : faceImpl.pages) {
                    switch (page.layoutId) {
                        case "6388":
                        case "6505":
                        case "6390":
                        case "6506":
                            ((Face) faceImpl).id = "442";
                            break;
                        default:
                            ((Face) faceImpl).id = "445";
                            break;
                    }
                }
            }
        } else if ( project.getProduct().equalsIgnoreCase( "snapcard-bulk" ) ) {
            for (int i = 0; i < project.getFaceList().size(); i++) {
                FaceImpl face = project.getFaceList().get(i);
                // As in the canvas branches, the last page of a face decides its id, and every
                // face must be a FaceAddId for the cast.
                for (Page page : face.pages) {
                    switch (page.layoutId) {
                        case "3608":
                        case "3609":
                        case "6925":
                            ((FaceAddId) face).id = "371";
                            break;
                        default:
                            ((FaceAddId) face).id = "370";
                            break;
                    }
                }

            }
        } else if ( project.getProduct().equalsIgnoreCase( "layflat-squarebook-l" ) ) {
            for ( int i = 0; i < project.getFaceList().size(); i++ ) {
                FaceImpl face = project.getFaceList().get( i );
                for ( Page p : face.pages ) {
                    if ( p.type.equals( "copyright" ) ) {
                        p.layoutId = "";
                        break;
                    }
                }
            }
        } else if ( project.getProduct().equalsIgnoreCase( "desk-calendar" ) ) {
            for ( int i = 0; i < project.getFaceList().size(); i++ ) {
                FaceImpl face = project.getFaceList().get( i );
                for ( Page page : face.pages ) {
                    // Pages that have a template id lose their layout id. The framed print branch
                    // below applies the same rule.
                    if ( !AppUtils.isNullOrNullString( page.getTemplateId() ) ) {
                        page.layoutId = "";
                    }
                }
            }
        } else if (ProductHelper.isFramedPrintProduct( project.getProduct())) {
            for ( int i = 0; i < project.getFaceList().size(); i++ ) {
                FaceImpl face = project.getFaceList().get( i );
                for ( Page page : face.pages ) {
                    if ( !AppUtils.isNullOrNullString( page.getTemplateId() ) ) {
                        page.layoutId = "";
                    }
                }
            }
        } else if ( project.getProduct().equals( "postcard" ) ) {
            for ( int i = 0; i < project.getFaceList().size(); i++ ) {
                FaceImpl face = project.getFaceList().get( i );
                for ( Page p : face.pages ) {
                    if ( !AppUtils.isNullOrNullString( p.getTemplateId() ) ) {
                        p.layoutId = "";
                    }

                    // drop empty photo frames
                    for ( int j = p.photos.size() - 1; j >= 0; j-- ) {
                        // The loop runs from the end, so removing a frame does not shift the
                        // indexes still to be visited. A frame counts as empty when its id is the
                        // text "null" in any case and its media id is 0.
                        PhotoFrame pf = p.photos.get( j );
                        if ( pf.id.equalsIgnoreCase( "null" ) && pf.mediaId == 0 ) {
                            p.photos.remove( pf );
                        }
                    }
                }
            }
        }

        // Reached by every branch that does not delegate, including products that match no branch.
        return project.toXmlString();
    }
}
