.class public Lcom/example/symbex/MainActivity;
.super Landroid/app/Activity;

.field label:Landroid/view/View;

.field total:I

# setContentView(R.layout.main), label = findViewById(R.id.label), and total = sum(3) if the Bundle is not null
.method public onCreate(Landroid/os/Bundle;)V
    .registers 3
    invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
    const v0, 0x7f020000
    invoke-virtual {p0, v0}, Lcom/example/symbex/MainActivity;->setContentView(I)V
    const v0, 0x7f030001
    invoke-virtual {p0, v0}, Lcom/example/symbex/MainActivity;->findViewById(I)Landroid/view/View;
    move-result-object v0
    iput-object v0, p0, Lcom/example/symbex/MainActivity;->label:Landroid/view/View;
    if-eqz p1, :done
    # the solver finds that this one cannot hold
    if-eqz p1, :done
    const/4 v0, 3
    invoke-static {v0}, Lcom/example/symbex/MainActivity;->sum(I)I
    move-result v0
    iput v0, p0, Lcom/example/symbex/MainActivity;->total:I
    :done
    return-void
.end method

# n + (n-1) + ... + 1
.method static sum(I)I
    .registers 2
    const/4 v0, 0
    :loop
    if-lez p0, :end
    add-int/2addr v0, p0
    add-int/lit8 p0, p0, -1
    goto :loop
    :end
    return v0
.end method
